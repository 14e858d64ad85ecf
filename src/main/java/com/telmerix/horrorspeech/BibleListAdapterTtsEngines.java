/*
 * Gives each engine row the icon at the same position in a list kept parallel to the names; the
 * title and row reuse come from BibleListAdapter.
 */
package com.telmerix.horrorspeech;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

//adapter for the engine list: the engine's icon and its name
public class BibleListAdapterTtsEngines extends BibleListAdapter {

  private ArrayList<Drawable> icons;

  public BibleListAdapterTtsEngines(Activity context, ArrayList<String> names, ArrayList<Drawable> icons) {
    super(context, names);
    this.icons = icons;
  }

  /**
   * A position past the end of the icons gives null, which setImageDrawable shows as no image, so
   * a reused row loses its old icon.
   */
  @Override
  protected Drawable icon(int position) {
    // an engine whose icon could not be read has none in the list
    return position < icons.size() ? icons.get(position) : null;
  }
}
