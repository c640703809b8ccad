/*
 * Collects the given views into a list and skips null arguments, so callers can pass optional
 * views directly.
 */
package cc.xf119.lib.base;

import android.view.View;

import java.util.ArrayList;

public class TopView{
	
    public ArrayList<View> mViews = new ArrayList<>();

    public TopView(View... views){
    	for(View view : views){
    		if(view != null){
    			mViews.add(view);
    		}
    	}
    }
}
