/*
 * Describes an icon font to the Iconics library. The Icon enum lists the glyph names, and each
 * name maps to a character in the Unicode private use area by its position in the enum.
 * getCharacters, getIcons and getIconCount are all computed from Icon.values(), and every Icon
 * returns the single HIFont instance, which is created on first use.
 */
package org.x.conf;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * The app's icon font for iconics. Its glyph file is not part of the sources, so icons draw with the default typeface.
 */
public class HIFont implements ITypeface {
    private static HIFont self;

    @Override
    public IIcon getIcon(String key) {
        // Icon.valueOf throws IllegalArgumentException for a key that is not an enum name.
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        HashMap<String, Character> chars = new HashMap<>();
        for (Icon icon : Icon.values()) {
            chars.put(icon.name(), icon.getCharacter());
        }
        return chars;
    }

    @Override
    public String getMappingPrefix() {
        return "ic_";
    }

    @Override
    public String getFontName() {
        return "HIFont";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public int getIconCount() {
        return Icon.values().length;
    }

    @Override
    public Collection<String> getIcons() {
        // Builds a fresh map on each call and copies its keys into a new list.
        return new ArrayList<>(getCharacters().keySet());
    }

    @Override
    public String getAuthor() {
        return "yiqihi";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public enum Icon implements IIcon {
        ic_info, ic_phone, ic_chat, ic_refresh, ic_share, ic_favorite, ic_plus, ic_clear, ic_hi, ic_star,
        ic_my_account, ic_search_new, ic_weixin_friend, ic_weixin_circle, ic_weibo, ic_qq,
        ic_date, ic_service, ic_map_b, ic_category, ic_create;

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            // Code points follow declaration order from 0xE600: ic_info is 0xE600 and ic_phone is
            // 0xE601. Inserting or reordering a name therefore shifts every glyph after it.
            return (char) (0xe600 + ordinal());
        }

        @Override
        public ITypeface getTypeface() {
            if (self == null) self = new HIFont();
            return self;
        }
    }
}
