/*
 * Response type for ad data: it extends JsonResponseData and nests a serializable ad model holding
 * a title, image address, click-through address, a source string and an enabled flag.
 */
package com.evtanix.middleware.data.news;

import java.io.Serializable;

import unnamed.JsonResponseData;

public class StuffTouTiaoAdsStruct extends JsonResponseData {

    public static class TouTiaoAdModel implements Serializable {
        private static final long serialVersionUID = 1L;
        public String title;//标题
        public String imageUrl;//广告图片地址
        public String clickUrl;//广告跳转地址
        /**
         * Has no getter or setter, unlike title, imageUrl and clickUrl, so it is read and written
         * only as a public field.
         */
        public String source;
        /**
         * Starts as true, so an ad counts as enabled unless the field is set to false; getEnabled
         * reads it and there is no setter.
         */
        public boolean enabled = true;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }
}
