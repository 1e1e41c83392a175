/*
 * Builds, once per process, a lookup from business-type keys to a display name and an ARGB color
 * for chat items. The keys have the form "<type>-<catalog>", such as "topic-0" or "require-8".
 * getInstance creates the single instance, and its constructor fills a named color table first,
 * then builds each business type from colors in that table. bizTypeName turns a numeric code into
 * a bare type string, and getBizTypeModel looks up a full key. The other methods read the same
 * color table by name, at random, or from a hash.
 */
package org.x.chat;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Random;

public class BizType {

    /**
     * Holds the single instance, created on the first getInstance call and never replaced.
     */
    private static BizType mInstance = null;

    /**
     * Filled only by addBizType during construction and read by getBizTypeModel; it is not changed
     * afterwards.
     */
    private HashMap<String, BizTypeModel> mBizTypes = null;
    /**
     * Although static, this table is created and filled by init(), so it stays null until
     * getInstance has run at least once. Values are boxed Integer ARGB colors, so every reader
     * casts back to int.
     */
    private static HashMap<String, Object> mColorSchemes = null;

    /**
     * Returned for a null key and by getDefaultBizTypeModel. Its color literal equals the
     * "pink-900" table entry but is written out rather than looked up.
     */
    private BizTypeModel mDefaultType = null;

    private BizType() {
        init();
    }

    /**
     * The lock is taken only while no instance exists, so later calls return without
     * synchronizing.
     */
    public static BizType getInstance() {
        if (mInstance == null) {
            synchronized (BizType.class) {
                if (mInstance == null) {
                    mInstance = new BizType();
                }
            }
        }
        return mInstance;
    }

    private void init() {

        // The color table must be filled before any addBizType call, because initBizType looks
        // each color name up in it and unboxes the result.
        mColorSchemes = new HashMap<>();
        initColorSchemes();

        mDefaultType = new BizTypeModel("在线咨询", 0xFF880E4F);

        mBizTypes = new HashMap<>();

        // Each of these types is registered only under catalog 0, so "topic-0" resolves but
        // "topic-1" gives null from getBizTypeModel.
        addBizType("topic", 0);
        addBizType("consult", 0);
        addBizType("weixinconsult", 0);
        addBizType("product", 0);
        addBizType("activity", 0);
        addBizType("car", 0);
        addBizType("trip", 0);
        addBizType("hotel", 0);

        // The loop is inclusive and registers 14 keys, "require-0" through "require-13", one for
        // each case of the switch in addBizType.
        for (int i = 0; i <= 13; i++) {
            addBizType("require", i);
        }
    }

    private void initColorSchemes() {

        // Every value is an opaque ARGB int with alpha 0xFF. The table holds 138 entries: eight
        // families of 12 shades, plus green, yellow and orange with 14 shades each because they
        // add the 50 and 100 shades. getColor and getRandomColor index into that count.
        mColorSchemes.put("red-200", 0xFFEF9A9A);
        mColorSchemes.put("red-300", 0xFFE57373);
        mColorSchemes.put("red-400", 0xFFEF5350);
        mColorSchemes.put("red-500", 0xFFF44336);
        mColorSchemes.put("red-600", 0xFFE53935);
        mColorSchemes.put("red-700", 0xFFD32F2F);
        mColorSchemes.put("red-800", 0xFFC62828);
        mColorSchemes.put("red-900", 0xFFB71C1C);
        mColorSchemes.put("red-A100", 0xFFFF8A80);
        mColorSchemes.put("red-A200", 0xFFFF5252);
        mColorSchemes.put("red-A400", 0xFFFF1744);
        mColorSchemes.put("red-A700", 0xFFD50000);
        mColorSchemes.put("pink-200", 0xFFF48FB1);
        mColorSchemes.put("pink-300", 0xFFF06292);
        mColorSchemes.put("pink-400", 0xFFEC407A);
        mColorSchemes.put("pink-500", 0xFFE91E63);
        mColorSchemes.put("pink-600", 0xFFD81B60);
        mColorSchemes.put("pink-700", 0xFFC2185B);
        mColorSchemes.put("pink-800", 0xFFAD1457);
        mColorSchemes.put("pink-900", 0xFF880E4F);
        mColorSchemes.put("pink-A100", 0xFFFF80AB);
        mColorSchemes.put("pink-A200", 0xFFFF4081);
        mColorSchemes.put("pink-A400", 0xFFF50057);
        mColorSchemes.put("pink-A700", 0xFFC51162);

        mColorSchemes.put("indigo-200", 0xFF9FA8DA);
        mColorSchemes.put("indigo-300", 0xFF7986CB);
        mColorSchemes.put("indigo-400", 0xFF5C6BC0);
        mColorSchemes.put("indigo-500", 0xFF3F51B5);
        mColorSchemes.put("indigo-600", 0xFF3949AB);
        mColorSchemes.put("indigo-700", 0xFF303F9F);
        mColorSchemes.put("indigo-800", 0xFF283593);
        mColorSchemes.put("indigo-900", 0xFF1A237E);
        mColorSchemes.put("indigo-A100", 0xFF8C9EFF);
        mColorSchemes.put("indigo-A200", 0xFF536DFE);
        mColorSchemes.put("indigo-A400", 0xFF3D5AFE);
        mColorSchemes.put("indigo-A700", 0xFF304FFE);

        mColorSchemes.put("cyan-200", 0xFF80DEEA);
        mColorSchemes.put("cyan-300", 0xFF4DD0E1);
        mColorSchemes.put("cyan-400", 0xFF26C6DA);
        mColorSchemes.put("cyan-500", 0xFF00BCD4);
        mColorSchemes.put("cyan-600", 0xFF00ACC1);
        mColorSchemes.put("cyan-700", 0xFF0097A7);
        mColorSchemes.put("cyan-800", 0xFF00838F);
        mColorSchemes.put("cyan-900", 0xFF006064);
        mColorSchemes.put("cyan-A100", 0xFF84FFFF);
        mColorSchemes.put("cyan-A200", 0xFF18FFFF);
        mColorSchemes.put("cyan-A400", 0xFF00E5FF);
        mColorSchemes.put("cyan-A700", 0xFF00B8D4);

        mColorSchemes.put("teal-200", 0xFF80CBC4);
        mColorSchemes.put("teal-300", 0xFF4DB6AC);
        mColorSchemes.put("teal-400", 0xFF26A69A);
        mColorSchemes.put("teal-500", 0xFF009688);
        mColorSchemes.put("teal-600", 0xFF00897B);
        mColorSchemes.put("teal-700", 0xFF00796B);
        mColorSchemes.put("teal-800", 0xFF00695C);
        mColorSchemes.put("teal-900", 0xFF004D40);
        mColorSchemes.put("teal-A100", 0xFFA7FFEB);
        mColorSchemes.put("teal-A200", 0xFF64FFDA);
        mColorSchemes.put("teal-A400", 0xFF1DE9B6);
        mColorSchemes.put("teal-A700", 0xFF00BFA5);

        mColorSchemes.put("blue-200", 0xFF90CAF9);
        mColorSchemes.put("blue-300", 0xFF64B5F6);
        mColorSchemes.put("blue-400", 0xFF42A5F5);
        mColorSchemes.put("blue-500", 0xFF2196F3);
        mColorSchemes.put("blue-600", 0xFF1E88E5);
        mColorSchemes.put("blue-700", 0xFF1976D2);
        mColorSchemes.put("blue-800", 0xFF1565C0);
        mColorSchemes.put("blue-900", 0xFF0D47A1);
        mColorSchemes.put("blue-A100", 0xFF82B1FF);
        mColorSchemes.put("blue-A200", 0xFF448AFF);
        mColorSchemes.put("blue-A400", 0xFF2979FF);
        mColorSchemes.put("blue-A700", 0xFF2962FF);

        mColorSchemes.put("green-50", 0xFFE8F5E9);
        mColorSchemes.put("green-100", 0xFFC8E6C9);
        mColorSchemes.put("green-200", 0xFFA5D6A7);
        mColorSchemes.put("green-300", 0xFF81C784);
        mColorSchemes.put("green-400", 0xFF66BB6A);
        mColorSchemes.put("green-500", 0xFF4CAF50);
        mColorSchemes.put("green-600", 0xFF43A047);
        mColorSchemes.put("green-700", 0xFF388E3C);
        mColorSchemes.put("green-800", 0xFF2E7D32);
        mColorSchemes.put("green-900", 0xFF1B5E20);
        mColorSchemes.put("green-A100", 0xFFB9F6CA);
        mColorSchemes.put("green-A200", 0xFF69F0AE);
        mColorSchemes.put("green-A400", 0xFF00E676);
        mColorSchemes.put("green-A700", 0xFF00C853);

        mColorSchemes.put("yellow-50", 0xFFFFFDE7);
        mColorSchemes.put("yellow-100", 0xFFFFF9C4);
        mColorSchemes.put("yellow-200", 0xFFFFF59D);
        mColorSchemes.put("yellow-300", 0xFFFFF176);
        mColorSchemes.put("yellow-400", 0xFFFFEE58);
        mColorSchemes.put("yellow-500", 0xFFFFEB3B);
        mColorSchemes.put("yellow-600", 0xFFFDD835);
        mColorSchemes.put("yellow-700", 0xFFFBC02D);
        mColorSchemes.put("yellow-800", 0xFFF9A825);
        mColorSchemes.put("yellow-900", 0xFFF57F17);
        mColorSchemes.put("yellow-A100", 0xFFFFFF8D);
        mColorSchemes.put("yellow-A200", 0xFFFFFF00);
        mColorSchemes.put("yellow-A400", 0xFFFFEA00);
        mColorSchemes.put("yellow-A700", 0xFFFFD600);

        mColorSchemes.put("amber-200", 0xFFFFE082);
        mColorSchemes.put("amber-300", 0xFFFFD54F);
        mColorSchemes.put("amber-400", 0xFFFFCA28);
        mColorSchemes.put("amber-500", 0xFFFFC107);
        mColorSchemes.put("amber-600", 0xFFFFB300);
        mColorSchemes.put("amber-700", 0xFFFFA000);
        mColorSchemes.put("amber-800", 0xFFFF8F00);
        mColorSchemes.put("amber-900", 0xFFFF6F00);
        mColorSchemes.put("amber-A100", 0xFFFFE57F);
        mColorSchemes.put("amber-A200", 0xFFFFD740);
        mColorSchemes.put("amber-A400", 0xFFFFC400);
        mColorSchemes.put("amber-A700", 0xFFFFAB00);

        mColorSchemes.put("orange-50", 0xFFFFF3E0);
        mColorSchemes.put("orange-100", 0xFFFFE0B2);
        mColorSchemes.put("orange-200", 0xFFFFCC80);
        mColorSchemes.put("orange-300", 0xFFFFB74D);
        mColorSchemes.put("orange-400", 0xFFFFA726);
        mColorSchemes.put("orange-500", 0xFFFF9800);
        mColorSchemes.put("orange-600", 0xFFFB8C00);
        mColorSchemes.put("orange-700", 0xFFF57C00);
        mColorSchemes.put("orange-800", 0xFFEF6C00);
        mColorSchemes.put("orange-900", 0xFFE65100);
        mColorSchemes.put("orange-A100", 0xFFFFD180);
        mColorSchemes.put("orange-A200", 0xFFFFAB40);
        mColorSchemes.put("orange-A400", 0xFFFF9100);
        mColorSchemes.put("orange-A700", 0xFFFF6D00);

        mColorSchemes.put("deeporange-200", 0xFFFFAB91);
        mColorSchemes.put("deeporange-300", 0xFFFF8A65);
        mColorSchemes.put("deeporange-400", 0xFFFF7043);
        mColorSchemes.put("deeporange-500", 0xFFFF5722);
        mColorSchemes.put("deeporange-600", 0xFFF4511E);
        mColorSchemes.put("deeporange-700", 0xFFE64A19);
        mColorSchemes.put("deeporange-800", 0xFFD84315);
        mColorSchemes.put("deeporange-900", 0xFFBF360C);
        mColorSchemes.put("deeporange-A100", 0xFFFF9E80);
        mColorSchemes.put("deeporange-A200", 0xFFFF6E40);
        mColorSchemes.put("deeporange-A400", 0xFFFF3D00);
        mColorSchemes.put("deeporange-A700", 0xFFDD2C00);

    }

    /**
     * Builds the key from the type and catalog, then picks a name and a color name for it. Only
     * the types and catalogs handled below may be passed. Any other leaves the color name empty,
     * and the lookup in initBizType then finds no entry and throws when unboxing.
     */
    private void addBizType(String bizType, int catalog) {
        String key = bizType + "-" + catalog;
        String name = "";
        String color = "";
        if ("topic".equals(bizType)) {
            name = "旅行主题";
            color = "pink-900";
        } else if ("consult".equals(bizType) || "weixinconsult".equals(bizType)) {
            name = "咨询服务";
            color = "red-900";
        } else if ("product".equals(bizType)) {
            name = "商品代购";
            color = "indigo-900";
        } else if ("activity".equals(bizType)) {
            name = "旅行拼团";
            color = "blue-900";
        } else if ("car".equals(bizType)) {
            name = "租车服务";
            color = "blue-800";
        } else if ("trip".equals(bizType)) {
            name = "旅行服务";
            color = "blue-700";
        } else if ("hotel".equals(bizType)) {
            name = "酒店预订";
            color = "blue-600";
        } else if ("require".equals(bizType)) {
            // This name is only a placeholder, because every case from 0 to 13 replaces it. Only a
            // catalog outside that range would keep it, and that catalog would also have no color.
            name = "旅行需求";
            switch (catalog) {
                case 0:
                case 1:
                case 2:
                case 3:
                    name = "需求预订";
                    color = "green-900";
                    break;
                case 4:
                case 5:
                    name = "VIP预订";
                    color = "green-800";
                    break;
                case 6:
                case 7:
                    name = "抢单预订";
                    color = "green-700";
                    break;
                case 8:
                    name = "我要拼团";
                    color = "amber-900";
                    break;
                case 9:
                    name = "我要拼导游";
                    color = "amber-800";
                    break;
                // Catalogs 9 and 10 share the "amber-800" color but have different names.
                case 10:
                    name = "我要拼车";
                    color = "amber-800";
                    break;
                case 11:
                    name = "我要代购";
                    color = "amber-700";
                    break;
                case 12:
                    name = "我要带你玩";
                    color = "deeporange-900";
                    break;
                case 13:
                    name = "我要陪你玩";
                    color = "deeporange-800";
                    break;

            }
        }
        // put replaces any earlier entry, so registering the same key twice keeps the later model.
        mBizTypes.put(key, initBizType(name, color));
    }

    private BizTypeModel initBizType(String name, String color) {
        // The cast unboxes the stored Integer. A color name missing from the table yields null
        // here and a NullPointerException.
        return new BizTypeModel(name, (int)mColorSchemes.get(color));
    }

    /**
     * Returns a bare type with no catalog suffix, so a caller must append one before calling
     * getBizTypeModel. For example, 13 gives "weixinconsult", which is looked up as
     * "weixinconsult-0". Code 0 and any unknown code both give "consult". Several results, such as
     * "comment", "order" or "chat", were never registered, so their keys resolve to null.
     */
    public String bizTypeName(int bizType) {
        String name = "";
        switch (bizType) {
            case 0:
                name = "consult";
                break;
            case 1:
                name = "topic";
                break;
            case 2:
                name = "comment";
                break;
            case 3:
                name = "product";
                break;
            case 4:
                name = "activity";
                break;
            case 5:
                name = "car";
                break;
            case 6:
                name = "trip";
                break;
            case 7:
                name = "hotel";
                break;
            case 8:
                name = "order";
                break;
            case 9:
                name = "sale";
                break;
            case 10:
                name = "require";
                break;
            case 11:
                name = "tripoffer";
                break;
            case 12:
                name = "run";
                break;
            case 13:
                name = "weixinconsult";
                break;
            case 14:
                name = "message";
                break;
            case 15:
                name = "chat";
                break;
            case 16:
                name = "call";
                break;
            default:
                name = "consult";
        }
        return name;
    }

    public BizTypeModel getBizTypeModel(String bizType) {
        // Only a null key falls back to the default model. An unregistered key, or a bare type
        // without "-catalog", returns null.
        return bizType == null ? mDefaultType : mBizTypes.get(bizType);
    }

    public BizTypeModel getDefaultBizTypeModel() {
        return mDefaultType;
    }

    public int getColorByName(String colorName) {
        // The name must be a table key such as "blue-700". An unknown name makes the unboxing cast
        // throw a NullPointerException.
        return (int)mColorSchemes.get(colorName);
    }

    /**
     * Picks uniformly among the 138 table values, using a new Random on each call.
     */
    public int getRandomColor() {
        Random generator = new Random();
        Object[] values = mColorSchemes.values().toArray();
        Object randomValue = values[generator.nextInt(values.length)];
        return (int)randomValue;
    }

    /**
     * The color comes from an index into the values in HashMap iteration order, not insertion
     * order. The table does not change after init, so within a run the same hash always gives the
     * same color. Adding or removing an entry can change which color a hash gets.
     */
    public int getColor(long hashcode) {
        Object[] values = mColorSchemes.values().toArray();
        // Taking the remainder before abs keeps the magnitude below 138, so abs cannot overflow,
        // even for Long.MIN_VALUE. For example, 300 % 138 is 24, and -300 % 138 is -24, which abs
        // turns into 24, so both hashes land on index 24.
        return (int)values[(int)Math.abs(hashcode%values.length)];
    }

    /**
     * A plain holder with public mutable fields; instances are shared by every caller that looks
     * up the same key.
     */
    public static class BizTypeModel {
        public String name;
        public int color;

        public BizTypeModel(String name, int color) {
            // A null or empty name is stored as "", so readers never see null here.
            this.name = TextUtils.isEmpty(name) ? "" : name;
            this.color = color;
        }
    }
}
