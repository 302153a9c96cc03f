/*
 * Feeds a ViewPager one page per photo string, each inflated from popup_item and handed with its
 * ImageView and ProgressBar to ListImageLoader. Tapping a page's layout or its image records that
 * ImageView as the current one, read back through getM_ImageView. The popup_item root must be a
 * RelativeLayout, since isViewFromObject and destroyItem cast the page object to one.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenvotec.unicampus.regency.R;

public class ViewPagerAdapter extends PagerAdapter {

    // Declare Variables
    Context context;
    LayoutInflater inflater;
    ListImageLoader imageLoader;
    String[] strPhotos;

    
    /**
     * Last tapped image; null until the first tap.
     */
    ImageView m_ImageView;
    public ViewPagerAdapter(Context context, String[] strPhotos) {
        this.context = context;
        this.strPhotos = strPhotos;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ListImageLoader(context);
        
    }

    @Override
    public int getCount() {
        return strPhotos.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.popup_item, container, false);
        
        final RelativeLayout rl = (RelativeLayout) itemView.findViewById(R.id.ll);
        rl.setOnClickListener( new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				// Looked up inside the tapped layout, so it is the same view as image on this
				// page.
				ImageView iv=(ImageView) rl.findViewById(R.id.imageView1);
				setM_ImageView(iv);
				   }
		});
        
        
        final ImageView image = (ImageView) itemView.findViewById(R.id.imageView1);
        // Starts hidden; nothing in this adapter shows it again, so that is left to the
        // DisplayImage call.
        image.setVisibility(View.GONE);
        image.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setM_ImageView(image);
				
			}
		});
        
        ProgressBar progress=(ProgressBar) itemView.findViewById(R.id.progressBar1);
        // Load the photo for this position into the ImageView
        
       imageLoader.DisplayImage(strPhotos[position], image, progress);
       
        // Add the item view to the ViewPager
        ((ViewPager) container).addView(itemView);

        // The inflated view itself is the page key that isViewFromObject compares by identity.
        return itemView;
    }
    
   
	public ImageView getM_ImageView() {
		return m_ImageView;
	}


	public void setM_ImageView(ImageView m_ImageView) {
		this.m_ImageView = m_ImageView;
	}


	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the item view from the ViewPager
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}
