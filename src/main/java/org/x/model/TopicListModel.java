/*
 * Topic feed page: pageCount, topic items with text, place, price tag, links and a picture list,
 * and sliders that each hold a title, uri and picture. Fields are filled only by parsing, since
 * the class has getters only.
 */
package org.x.model;

import java.util.List;

/**
 * 话题列表
 */
public class TopicListModel {
    private boolean xeach;
    private int pageCount;
    private List<ItemsBean> items;
    /**
     * Slider lacks the Bean suffix the other nested types use, so code mapping by class name must
     * use it as it stands.
     */
    private List<Slider> sliders;

    public boolean isXeach() {
        return xeach;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public List<Slider> getSliders() {
        return sliders;
    }

    public static class ItemsBean {
        private String id;
        private int type;
        /**
         * type and mode are int codes that stay 0 when absent.
         */
        private int mode;
        private String title;
        private String content;
        private String country;
        private String city;
        private String priceTag;
        private String link;
        /**
         * link, url and providerUri are three separate strings; nothing here says which one opens
         * the topic.
         */
        private String url;
        private String providerUri;
        /**
         * A String, the same type Navigate.chat(String) takes as msgId.
         */
        private String msgId;
        private List<PicturesBean> pictures;

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getMode() {
            return mode;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCountry() {
            return country;
        }

        public String getCity() {
            return city;
        }

        public String getPriceTag() {
            return priceTag;
        }

        public String getLink() {
            return link;
        }

        public String getUrl() {
            return url;
        }

        public String getProviderUri() {
            return providerUri;
        }

        public String getMsgId() {
            return msgId;
        }

        public List<PicturesBean> getPictures() {
            return pictures;
        }

        /**
         * Each picture is wrapped in its own object with one field, so the list is
         * List<PicturesBean> rather than List<String>.
         */
        public static class PicturesBean {
            private String picture;

            public String getPicture() {
                return picture;
            }
        }
    }

    /**
     * One slider entry with a title, a uri and a picture string.
     */
    public static class Slider {
        private String title;
        private String uri;
        private String picture;

        public String getTitle() {
            return title;
        }

        public String getUri() {
            return uri;
        }

        public String getPicture() {
            return picture;
        }
    }
}
