package com.telmerix.horrorspeech;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

//adapter for the engine list: the engine's icon and its name
public class BibleListAdapterTtsEngines extends ArrayAdapter<String> {

  private ArrayList<String> names;
  private ArrayList<Drawable> icons;
  private final Activity context;

  public BibleListAdapterTtsEngines(Activity context, ArrayList<String> names, ArrayList<Drawable> icons) {
    super(context, R.layout.listitem_chapters, names);
    this.context = context;
    this.names = names;
    this.icons = icons;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    if (rowView == null) {
      LayoutInflater inflater = context.getLayoutInflater();
      rowView = inflater.inflate(R.layout.listitem_chapters, null, true);
    }
    ((TextView) rowView.findViewById(R.id.title)).setText(names.get(position));
    // an engine whose icon could not be read has none in the list
    ((ImageView) rowView.findViewById(R.id.icon)).setImageDrawable(position < icons.size() ? icons.get(position) : null);
    return rowView;
  }
}
