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

//adapter for the book, bookmark and delete lists: a thumbnail and the row text
public class BibleListAdapter extends ArrayAdapter<String> {

  private ArrayList<String> names;
  private final Activity context;

  public BibleListAdapter(Activity context, ArrayList<String> names) {
    super(context, R.layout.listitem_chapters, names);
    this.context = context;
    this.names = names;
  }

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
    // the same random thumbnails as the chapter list
    int randomint = new Random().nextInt(Biblespeech.NUM_OF_THUMBNAILS - 1) + 1;
    holder.text.setText(names.get(position));
    holder.icon.setImageResource(context.getResources().getIdentifier(
        "israel_" + randomint + "_66", "drawable", context.getResources().getString(R.string.package_name)));
    return rowView;
  }
}
