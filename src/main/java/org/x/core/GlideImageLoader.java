package org.x.core;

import com.imnjh.imagepicker.ImageLoader;

/**
 * 图片选择器的缩略图加载器; 选择器的替身不显示缩略图, 不调用它
 */
public class GlideImageLoader implements ImageLoader {
}
