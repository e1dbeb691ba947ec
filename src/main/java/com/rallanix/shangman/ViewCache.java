/*
 * Looks up child views of one row view on first request and keeps them in fields, so later calls
 * skip the view search. Some getters search by tag when given one and by resource id when the tag
 * is null, while the others use a fixed id.
 */
package com.rallanix.shangman;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewCache{  
     
    /**
     * Root of the row; every lookup searches within it.
     */
    private View baseView;  
    private TextView textSummary;  
    private ImageView imageView;  
    private TextView typenum;
    private TextView num;
    private TextView cartoon_theme;
    private TextView textTitle;
    private TextView textauthor;
    private TextView textMessage;  
    private TextView textDateLine;  
    private TextView textUser;  
	private TextView textSource;  
      
     
    /**
     * Only stores the base view; no lookup happens until a getter is called.
     */
    public ViewCache(View baseView) {  
        this.baseView = baseView;  
    }  
  

    /**
     * Always searches by tag, whatever the tag.
     */
    public TextView getTextSummary(String tag) {  
        // A lookup that finds nothing leaves the field null, so the next call searches again.
        if (textSummary == null) {  
            textSummary = (TextView) baseView.findViewWithTag(tag);  
        }  
        return textSummary;  
    }
    //漫画主题的tag 获取漫画名称
    public TextView gettextTitle(String tag) {  
        // The tag counts only on the first successful lookup; once a view is cached, later calls
        // return it whatever tag they pass.
        if (textTitle == null) {  
        	if(tag==null){  
        	 textTitle = (TextView) baseView.findViewById(R.id.title);
        	}
        	else{
        	 textTitle = (TextView) baseView.findViewWithTag(tag);  
        	}
        }  
        return textTitle;  
    }
    //漫画主题的tag  作者
    public TextView gettextauthor(String tag) {  
        if (textauthor == null) {  
        	if(tag==null){
        		textauthor = (TextView) baseView.findViewById(R.id.author);
        	}else{
        		textauthor = (TextView) baseView.findViewWithTag(tag);  
        	}
        }  
        return textauthor;  
    }
    public TextView getcartoon_theme() {  
        if (cartoon_theme == null) {  
        	cartoon_theme = (TextView) baseView.findViewById(R.id.cartoon_theme);  
        }  
        return cartoon_theme;  
    }
    public TextView gettypenum() {  
        if (typenum == null) {  
        	typenum= (TextView) baseView.findViewById(R.id.typenum);  
        }  
        return typenum;  
    }
    public TextView getnum() {  
        if (num == null) {  
        	num = (TextView) baseView.findViewById(R.id.num);			  
        }  
        return num;  
    }

    //TAG标志
    public ImageView getImageView(String tag) {  
        // Same rule as gettextTitle: a null tag uses R.id.image, otherwise the tag, and the first
        // view found is kept.
        if (imageView == null) {  
        	if(tag==null){
                imageView = (ImageView) baseView.findViewById(R.id.image);  
        		
        	}else{
        		imageView = (ImageView) baseView.findViewWithTag(tag);  
        	}
        }  
        return imageView;  
    }  
  
    public TextView gettextDateLine() {  
        if (textDateLine == null) {  
        	textDateLine = (TextView) baseView.findViewById(R.id.dateline);  
        }  
        return textDateLine;  
    }  
  
    public TextView gettextUser() {  
        if (textUser == null) {  
            textUser = (TextView) baseView.findViewById(R.id.user);  
        }  
        return textUser;  
    }  
  
    public TextView gettextMessage() {  
        if (textMessage == null) {  
            textMessage = (TextView) baseView.findViewById(R.id.message);  
        }  
        return textMessage;  
    }  
public TextView gettextSource() {  
   if (textSource == null) {  
       textSource = (TextView) baseView.findViewById(R.id.source);  
   }  
   return textSource;  
}  
  
  
}
