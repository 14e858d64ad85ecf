/*
 * Fills each list row with the name at its position as the title and the picture from
 * icon(position), which subclasses replace. A reused convertView gets both views set again on
 * every call. The default icon draws a new random thumbnail on each call, so a row that is redrawn
 * or recycled may show a different picture.
 */
package com.telmerix.horrorspeech;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

//adapter for the book, bookmark and delete lists: a thumbnail and the row text
public class BibleListAdapter extends ArrayAdapter<String> {

  private ArrayList<String> names;
  private final Activity context;

  public BibleListAdapter(Activity context, ArrayList<String> names) {
    super(context, R.layout.listitem_chapters, names);
    this.context = context;
    this.names = names;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    if (rowView == null) {
      // With a null root the attach flag has no effect, and the inflated layout itself becomes the
      // row.
      rowView = context.getLayoutInflater().inflate(R.layout.listitem_chapters, null, true);
    }
    ((TextView) rowView.findViewById(R.id.title)).setText(names.get(position));
    ((ImageView) rowView.findViewById(R.id.icon)).setImageDrawable(icon(position));
    return rowView;
  }

  /**
   * The row's image: one of the same random thumbnails as the chapter list.
   */
  protected Drawable icon(int position) {
    // nextInt(n - 1) + 1 gives 1 to NUM_OF_THUMBNAILS - 1, so the constant must be at least 2. A
    // draw of 3 looks up the drawable israel_3_66 in the package named by the package_name string.
    int randomint = new Random().nextInt(Biblespeech.NUM_OF_THUMBNAILS - 1) + 1;
    return context.getResources().getDrawable(context.getResources().getIdentifier(
        "israel_" + randomint + "_66", "drawable", context.getResources().getString(R.string.package_name)));
  }
}
