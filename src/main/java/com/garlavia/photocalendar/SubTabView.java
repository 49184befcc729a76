/*
 * Builds a tab indicator as a FrameLayout with a fixed background colour, stacking the icon
 * stretched to fill and, when text is given, a label inflated from the subtab_text layout.
 */
package com.garlavia.photocalendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class SubTabView extends FrameLayout{
    Context co;
    public SubTabView(Context c, int icon, String text){
        super(c);


        ImageView iv = new ImageView(c); 
        iv.setAdjustViewBounds(true);
        iv.setImageResource(icon);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        
        this.setBackgroundColor(Color.parseColor("#b0ccdb"));
        addView(iv);
        
        // With null text the tab shows only the icon; the label is added after the image, so the
        // FrameLayout draws it on top at text size 15.
        if(text!=null){
            co=c;
            LayoutInflater inflater =
                    (LayoutInflater) co.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TextView subTabTextView = (TextView)inflater.inflate(R.layout.subtab_text, null);
            subTabTextView.setText(text);
            subTabTextView.setTextSize(15);
            addView(subTabTextView);
            
        }   
        
    }
    
}
