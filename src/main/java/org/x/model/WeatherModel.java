/*
 * Nests time and weather data as items, one per country with a timezone string, each holding
 * WeathersBean entries per city with icon, temperature and text. Every field is read-only, and any
 * list left unset stays null.
 */
package org.x.model;

import java.util.List;

/**
 * 目的地的时间与天气
 */
public class WeatherModel {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String country;
        private String timezone;
        private List<WeathersBean> weathers;

        public String getCountry() {
            return country;
        }

        public String getTimezone() {
            return timezone;
        }

        public List<WeathersBean> getWeathers() {
            return weathers;
        }

        public static class WeathersBean {
            private String city;
            private String icon;
            /**
             * Kept as a String, so any arithmetic on the temperature needs parsing by the caller.
             */
            private String temp;
            private String text;

            public String getCity() {
                return city;
            }

            public String getIcon() {
                return icon;
            }

            public String getTemp() {
                return temp;
            }

            public String getText() {
                return text;
            }
        }
    }
}
