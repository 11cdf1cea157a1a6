/*
 * Adapter for dialog lists that shows each entry's app name beside its installed icon. Entries are
 * "package;name" strings: getView puts the name in the text and looks up the package's icon,
 * scaled to the screen width, as the left drawable.
 */
package com.galmera.applauncher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleArrayAdapterWithIcon extends ArrayAdapter<String> {

	   Context context;
	   int screenWidth;
	   List<String> items;

	   /**
	    * The context must be an Activity, because it is cast to read the screen width.
	    */
	   public SimpleArrayAdapterWithIcon(Context context, List<String> items) {
	      super(context, android.R.layout.select_dialog_item, items);
	      this.context = context;
	      this.items = items;
	      screenWidth = Utility.getScreenWidth((Activity)context);
	   }
	   
	   public SimpleArrayAdapterWithIcon(Context context, String[] items) {
		      super(context, android.R.layout.select_dialog_item, items);
		      this.context = context;
		      // The array goes to the superclass as given, while a separate ArrayList copy serves
		      // the lookups in getView.
		      this.items = new ArrayList<String>(Arrays.asList(items));
		      screenWidth = Utility.getScreenWidth((Activity)context);
	   }

	   // items are "packageName;appName"
	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {
		   
		      View view = super.getView(position, convertView, parent);
		      
		      TextView textView = (TextView) view.findViewById(android.R.id.text1);      
		      // An entry with no ';' has no index 1 and throws here; any parts after the name are
		      // ignored.
		      String appName = items.get(position).split(";")[1];
		      textView.setText(appName);

              Drawable drawable;
              try {
                  drawable = context.getPackageManager().getApplicationIcon(items.get(position).split(";")[0]);

                  Bitmap bitmap = Utility.drawableToBitmap(drawable);
                  // Each icon is a square of screenWidth / Utility.iconScale pixels.
                  Bitmap applicationIcon = Bitmap.createScaledBitmap(bitmap, screenWidth/Utility.iconScale, screenWidth/Utility.iconScale, true);
                  textView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(),applicationIcon), null, null, null);

              } catch (PackageManager.NameNotFoundException e) {
                  e.printStackTrace();
                  // a recycled row must not keep another app's icon
                  textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
              }


              // 12 dp is converted to pixels for the current density, e.g. 24 px at density 2.
              textView.setCompoundDrawablePadding(
		         (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    12, getContext().getResources().getDisplayMetrics())
		      );	           
		      return view;
	   }

	}
