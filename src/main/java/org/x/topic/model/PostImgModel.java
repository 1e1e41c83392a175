/*
 * Holds one image being uploaded for a post: its local path, its upload progress and the object
 * key the server returns for it.
 */
package org.x.topic.model;

/**
 * 用于上传多图时的相关属性，（路径，进度...）
 */
public class PostImgModel {


    /**
     * These are progress markers: WAIT (101) lies above any real percentage, SUCC is 100 and FAIL
     * is -1.
     */
    public static float WAIT = 101.0f, SUCC = 100.0f, FAIL = -1f;
    // 进度
    private float progress;
    // 本地图片路径
    private String path;
    // 服务器端返回的key
    private String objectKey;


    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }


    /**
     * Builds a model for the given path in the WAIT state, before any upload progress has been
     * reported.
     */
    public static PostImgModel pareNew(String path) {
        PostImgModel postImgModel = new PostImgModel();
        postImgModel.setPath(path);
        postImgModel.setProgress(WAIT);
        return postImgModel;
    }
}
