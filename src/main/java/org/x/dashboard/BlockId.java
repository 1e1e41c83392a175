package org.x.dashboard;

/**
 * dash_item属性
 */
public class BlockId {
    /**
     * type defaults to 1, while every id field below starts at 0 until assigned.
     */
    public int type = 1;//item 类别
    public int block = 0;//宫格item id
    public int image = 0;//宫格icon id
    public int label = 0;//宫格标题id
    public int desc = 0;//宫格内容id
    public int loading = 0;//宫格loading id
}
