/*
 * Binds the list of chapter labels to rows of listitem_chapters, each showing the label with a
 * thumbnail picked at random on every getView call. Rows are recycled through a ViewHolder kept in
 * the view tag. Rows at position 0 and the three positions around DynamicChapter.chaptercount are
 * collapsed to GONE, so that static count must be set before the list is drawn.
 */
package com.telmerix.horrorspeech;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

//this is an adapter class/class to be used with dynamic list selected for my bible books
public class BibleListAdapterChapters extends ArrayAdapter<String> {  
	
  private ArrayList<String> names; 
  private final Activity context; 

  public BibleListAdapterChapters(Activity context,  ArrayList<String> names) { 
    super(context, R.layout.listitem_chapters, names); 
    this.context = context; 
    this.names = names; 
  } 

  /**
   * Caches the two child views found on inflation, so recycled rows skip findViewById.
   */
  private static class ViewHolder { 
    public ImageView icon; 
    public TextView text; 
  } 

  @Override 
  public View getView(int position, View convertView, ViewGroup parent) { 
    View rowView = convertView; 
    ViewHolder holder; 
    if (rowView == null) { 
      LayoutInflater inflater = context.getLayoutInflater(); 
      rowView = inflater.inflate(R.layout.listitem_chapters, null, true); 
      holder = new ViewHolder(); 
      holder.icon = (ImageView) rowView.findViewById(R.id.icon); 
      holder.text = (TextView) rowView.findViewById(R.id.title);

      rowView.setTag(holder); 
    } else { 
      holder = (ViewHolder) rowView.getTag(); 
    }
//Get random number
    Random r = new Random(); 
    int min = 1; 
    int max = Biblespeech.NUM_OF_THUMBNAILS;
    // nextInt(max - min) yields 0 to max-2, so randomint runs from 1 to NUM_OF_THUMBNAILS - 1;
    // nextInt needs a bound above zero, so NUM_OF_THUMBNAILS must exceed 1.
    int randomint = r.nextInt(max - min) + min;
    
String selected_image = "israel_"+randomint+"_66";
//this is to hide the first line of the chapter (since is the same as the Book Title)
final int first_chapter_to_hide=0;
//this is to hide the trailing entries of the chapter index
final int last_chapter_to_hide1=DynamicChapter.chaptercount;
final int last_chapter_to_hide2=DynamicChapter.chaptercount-1;
final int last_chapter_to_hide3=DynamicChapter.chaptercount-2;

// With chaptercount 10, positions 0, 8, 9 and 10 are hidden.
if ((position==first_chapter_to_hide)||(position==last_chapter_to_hide1)||(position==last_chapter_to_hide2)||(position==last_chapter_to_hide3))
{
	holder.text.setText(names.get(position)); 			
    holder.icon.setImageResource(context.getResources().getIdentifier( 
			selected_image, "drawable", context.getResources().getString(R.string.package_name)));
    holder.text.setVisibility(View.GONE);

    holder.icon.setVisibility(View.GONE);
    rowView.setVisibility(View.GONE);
	
}
else
{
    holder.text.setText(names.get(position));     
	holder.icon.setImageResource(context.getResources().getIdentifier( 
    selected_image, "drawable", context.getResources().getString(R.string.package_name)));
    // Visibility is reset here because a recycled row may arrive hidden from an earlier position.
    holder.text.setVisibility(View.VISIBLE);
    holder.icon.setVisibility(View.VISIBLE);
    rowView.setVisibility(View.VISIBLE);
}
    return rowView; 
  } 
}
