/*
 * Home-page layout tree: portlets with display fields, a uri and an enableLocal flag, pages of
 * views, and buttons that open folders of items. hashcode and msgCount sit at the top. msgCount is
 * the only field with a setter, so it can be changed after parsing while everything else stays as
 * received.
 */
package org.x.model;

import com.mongodb.BasicDBObject;

import java.util.List;

/**
 * 首页的 portlet 布局
 */
public class ProtletModel {
    /**
     * Returned as received; nothing here computes it from the portlets.
     */
    private String hashcode;
    private int msgCount;
    private List<PortletsBean> portlets;

    public String getHashcode() {
        return hashcode;
    }

    /**
     * The only setter in the tree; msgCount has no getter in this class.
     */
    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public List<PortletsBean> getPortlets() {
        return portlets;
    }

    public static class PortletsBean {
        private String name;
        private String image;
        private String title;
        private String description;
        private String uri;
        /**
         * Initialized to true, so if the parser uses the no-arg constructor and the field is
         * absent, local loading stays on, matching the default in Navigate.h5.
         */
        private boolean enableLocal = true;
        private List<PagesBean> pages;
        private List<ButtonsBean> buttons;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getUri() {
            return uri;
        }

        public boolean isEnableLocal() {
            return enableLocal;
        }

        public List<PagesBean> getPages() {
            return pages;
        }

        public List<ButtonsBean> getButtons() {
            return buttons;
        }

        /**
         * A page groups views under a title; pages and views lists stay null when absent.
         */
        public static class PagesBean {
            private String title;
            private List<ViewsBean> views;

            public String getTitle() {
                return title;
            }

            public List<ViewsBean> getViews() {
                return views;
            }

            public static class ViewsBean {
                private String image;
                private String label;
                private String action;
                /**
                 * Kept as a raw BasicDBObject so each action can carry its own fields;
                 * Navigate.chat and showUserList take a BasicDBObject of this kind.
                 */
                private BasicDBObject param;

                public String getImage() {
                    return image;
                }

                public String getLabel() {
                    return label;
                }

                public String getAction() {
                    return action;
                }

                public BasicDBObject getParam() {
                    return param;
                }
            }
        }

        /**
         * Buttons nest three levels, from button to folders to items, each level a list that may
         * be null.
         */
        public static class ButtonsBean {
            private String icon;
            private String title;
            private List<FoldersBean> folders;

            public String getIcon() {
                return icon;
            }

            public String getTitle() {
                return title;
            }

            public List<FoldersBean> getFolders() {
                return folders;
            }

            public static class FoldersBean {
                private List<ItemsBean> items;

                public List<ItemsBean> getItems() {
                    return items;
                }

                public static class ItemsBean {
                    private String icon;
                    private String name;
                    /**
                     * A per-item boolean that stays false when the item omits it.
                     */
                    private boolean auth;
                    private String action;
                    /**
                     * action and uri are separate strings; which one a caller uses is decided
                     * outside this class.
                     */
                    private String uri;

                    public String getIcon() {
                        return icon;
                    }

                    public String getName() {
                        return name;
                    }

                    public boolean isAuth() {
                        return auth;
                    }

                    public String getAction() {
                        return action;
                    }

                    public String getUri() {
                        return uri;
                    }
                }
            }
        }
    }
}
