/*
 * Holds one tab's id, title, image resource id and linked class in public fields set by the
 * constructor.
 */
package cc.xf119.lib.base;

public class TabBean {
	public String mId;
	public String mTitle;
	public int mImageRes;
	public Class<?> mClass;

    public TabBean(String id,String title,int imageRes,Class<?> clazz){
        this.mId = id;
    	this.mTitle = title;
    	this.mImageRes = imageRes;
    	this.mClass = clazz;
    }
}
