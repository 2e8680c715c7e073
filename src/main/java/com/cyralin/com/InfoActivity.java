/*
 * Shows an information image chosen by the device's default language code: the code from Locale
 * selects one of ten localized drawables, and any other language falls back to the English image.
 */
package com.cyralin.com;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.Locale;

public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		
		ImageView ivInfo = (ImageView) findViewById(R.id.ivInfo);
		
		// getLanguage gives only the language part without the region, so en_US and en_GB both
		// match "en".
		String lan = Locale.getDefault().getLanguage();
		System.out.println("lan:" + lan);
		
		if(lan.equals("en")){
			ivInfo.setImageResource(R.drawable.info_english);
		}
		else if(lan.equals("fr")){
			ivInfo.setImageResource(R.drawable.info_french);
		}
		else if(lan.equals("id")){
			ivInfo.setImageResource(R.drawable.info_indonesian);
		}
		else if(lan.equals("it")){
			ivInfo.setImageResource(R.drawable.info_italian);
		}
		else if(lan.equals("pt")){	
			ivInfo.setImageResource(R.drawable.info_portuguese);
		}
		else if(lan.equals("ro")){
			ivInfo.setImageResource(R.drawable.info_romanian);
		}
		else if(lan.equals("ru")){
			ivInfo.setImageResource(R.drawable.info_russian);
		}
		else if(lan.equals("es")){
			ivInfo.setImageResource(R.drawable.info_spanish);
		}
		else if(lan.equals("tr")){
			ivInfo.setImageResource(R.drawable.info_turkish);
		}
		else if(lan.equals("ms")){
			ivInfo.setImageResource(R.drawable.info_malay);
		}
		else{
			ivInfo.setImageResource(R.drawable.info_english);
		}
	}
	
}
