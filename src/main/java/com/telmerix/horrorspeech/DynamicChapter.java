/*
 * Shows the chapter index of the book chosen in DynamicList and opens the reader at the tapped
 * chapter. onCreate copies the book's file name, language, author and title from DynamicList's
 * static fields. readCSVFileCE then loads the index file into ChapterElement entries and sets the
 * static chaptercount that BibleListAdapterChapters uses to hide rows. Each row's text is the
 * chapter title plus the start of its subtitle, added to the static items list the adapter wraps.
 * A tap copies the chapter's line numbers and titles, with the book details, into
 * Biblespeechsolo's static fields, starts that activity and finishes this one.
 */
package com.telmerix.horrorspeech;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class DynamicChapter extends ListActivity {
	private AdView adViewAM;
	private static final String DEBUG_TAG = "DynamicChapter.java";
	int availablebooks;
	final int MAX_BOOKS=200;
	final int MAX_CHAPTERS=200;
	String bookfilename,language,linkforbook,solofile;

	String authorbook,titlebook,indexfilename;
	int lastbookline;
	/**
	 * Static list shared with the adapter built on it; it is cleared and refilled on each
	 * onCreate, so entries from an earlier book do not remain.
	 */
	private static ArrayList<String> items = new ArrayList<String>(); 
	ChapterElement[] allChapters;
	/**
	 * Number of index lines read by the last readCSVFileCE call; it is static because
	 * BibleListAdapterChapters reads it to choose which rows to hide.
	 */
	public static int chaptercount;
	ChapterElement myChapterElement;
	ChapterElement newChapters[];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setListAdapter(new BibleListAdapterChapters(this, items));
		setContentView(R.layout.biblelist_chapters);
		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) { 
				String text = getResources().getString(R.string.chapter_selected)+": \n"+ newChapters[position].GetTitle();
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(getBaseContext(), text, duration);
				//display toast to middle of screen
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
//after the toast, will start the other activity
				//pressing on the chapter will go to next activity
				lastbookline=newChapters[chaptercount-1].GetLineNumTitle();
				Intent myIntent2 = new Intent();
				myIntent2.setClass(DynamicChapter.this, Biblespeechsolo.class);
				Biblespeechsolo.LastBookLine=lastbookline;
				Biblespeechsolo.ChapterLine=newChapters[position].GetLineNumTitle();
				Biblespeechsolo.ChapterTitle=newChapters[position].GetTitle();
				Biblespeechsolo.ChapterSubLine=newChapters[position].GetLineNumSub();
				Biblespeechsolo.ChapterSubTitle=newChapters[position].GetSubTitle();
				Biblespeechsolo.Author=authorbook;
				Biblespeechsolo.Title=titlebook;
				Biblespeechsolo.Language=language;
				Biblespeechsolo.BookFileName=bookfilename;
				Biblespeechsolo.IndexFileName=indexfilename;
				startActivity(myIntent2);
				DynamicChapter.this.finish();

			}});
        items.clear();
//AdMob
      // Create the adView
      adViewAM = new AdView(this);
      adViewAM.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
      adViewAM.setAdUnitId(getResources().getString(R.string.AdMobID));

      AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
      // Add the AdView to the view hierarchy.
      LinearLayout layout = (LinearLayout) findViewById(R.id.ad_nonemptylistAdLayout);
      layout.addView(adViewAM);
      // Start loading the ad in the background.
      adViewAM.loadAd(adRequestBuilder.build());
//end AdMob

bookfilename=DynamicList.BookFileName;
language=DynamicList.Language;
authorbook=DynamicList.Author;
titlebook=DynamicList.Title;
indexfilename="Index_"+bookfilename;

      //read the chapter index of the selected book
      availablebooks = 0;
      newChapters = readCSVFileCE();
      
      for (int o=0;o<chaptercount;o++)
      {
    	  newChapters[o].DisplayChapterElement();
      }

	      myChapterElement= new ChapterElement(0,"Pinco",2,"Palla");
	  	Log.i(DEBUG_TAG, "GIU25: chaptercount: " + chaptercount);	      
	      for (int u=0;u<chaptercount;u++)
	      {
	    		String temp;
	    		try {        
        // substring(0,100) throws when the subtitle is shorter than 100 characters, and the catch
        // then shows the whole subtitle without the trailing dots, as for a 40-character subtitle.
        temp=newChapters[u].GetTitle()+"\n"+newChapters[u].GetSubTitle().substring(0,100)+"...\n";
	    		}
	    		catch (Exception e) {
		           Log.w(DEBUG_TAG, "GIU25: Exception on substring for chapter = " + u);	       	    			
	    			temp=newChapters[u].GetTitle()+"\n"+newChapters[u].GetSubTitle();
	    		}
	    	  items.add(u, temp);
	      }
		  TextView empty_comment_text= (TextView) findViewById(R.id.empty_comment_text);
		  {
			  empty_comment_text.setVisibility(View.GONE);
		  }
	}


	public ChapterElement[] readCSVFileCE()
	{
		chaptercount=0;
		// All MAX_CHAPTERS slots get an empty element up front, so slots past the read lines hold
		// -1 line numbers and empty text rather than null.
		ChapterElement result[] = new ChapterElement[MAX_CHAPTERS]; 
		//creating the MAX element array
	      for (int j=0; j<MAX_CHAPTERS; j++)
	      {
	    	  result[j] = new ChapterElement();
	      }
		File file=null;
		
		String nomefile=(getResources().getString(R.string.prefix_nome_file)+"Index_"+bookfilename);
		file = new File(nomefile);
		// try-with-resources closes the reader whether reading ends normally or by an exception.
		try (BufferedReader bufRdr = new BufferedReader(new FileReader(file))) {
	      String line;
	      //skipping first line which is constant (header)
	      bufRdr.readLine();
	      line = bufRdr.readLine();
	      int linecount = 0;
	      // lines past the MAX_CHAPTERS entries are not read
	      while (line != null && linecount < MAX_CHAPTERS) {
	    	    // The line is counted before it is parsed, so a line that fails to parse is still
	    	    // counted while its element keeps its defaults, and the catch ends reading there.
	    	    chaptercount++;
				//loading arrays
	           StringTokenizer st = new StringTokenizer(line, ",");
	           //each field is tokenized
	           String tempstring =(st.nextToken().trim());  
	           // Each line holds four fields: title line number, title, subtitle line number and
	           // subtitle. For example "12, Chapter One,13, It was night" gives 12, " Chapter
	           // One", 13 and " It was night", since only the numbers are trimmed.
	           int tempint1=Integer.parseInt(tempstring);
	           tempstring=(st.nextToken());
	           result[linecount].SetTitleChapterElement(tempint1,tempstring);

	           tempint1=Integer.parseInt(st.nextToken().trim());  
	           tempstring=(st.nextToken());
	           result[linecount].SetSubChapterElement(tempint1,tempstring);
	           
	           line = bufRdr.readLine();
	           linecount++;
	      }	
		}
		
catch (Exception e) { //Catch exception if any
	//on error, the chapters read so far are kept, no message
}	
		return result;
	}
	
	class ChapterElement
	{
		/**
		 * -1 and empty strings mark an element that no index line has filled.
		 */
		private int linenumtitle=-1;
		private int linenumsub=-1;
		private String title="";
		private String subtitle="";
		
		public ChapterElement()
		{
		}
		
		public ChapterElement(int lintitle, String title, int linesub, String sub)
		{
			linenumtitle=lintitle;
			linenumsub=linesub;
			this.title=title;
			this.subtitle=sub;
		}
		
		public boolean SetTitleChapterElement(int lintitle, String title)
		{
			linenumtitle=lintitle;
			this.title=title.replaceAll(",", " ");
			return true;
		}

		public boolean SetSubChapterElement(int linesub, String sub)
		{
			linenumsub=linesub;
			this.subtitle=sub.replaceAll(",", " ");
			return true;
		}

		public int GetLineNumTitle()
		{
			return linenumtitle;
		}
		
		public int GetLineNumSub()
		{
			return linenumsub;
		}
			

				
		public String GetTitle ()
		{
			return title;
		}					
		
		public String GetSubTitle ()
		{
			return subtitle;
		}		

		public void DisplayChapterElement()
		{//to see in Adb logcat
			Log.i(DEBUG_TAG, "GIU25: Title Line Number: " + this.GetLineNumTitle());
			Log.i(DEBUG_TAG, "GIU25: Chapter Title: " + this.GetTitle());
			Log.i(DEBUG_TAG, "GIU25: SubTitle Line Number: " + this.GetLineNumSub());
			Log.i(DEBUG_TAG, "GIU25: Chapter SubTitle: " + this.GetSubTitle());
		}

		/**
		 * Builds a line in the same field order readCSVFileCE parses: title line, title, subtitle
		 * line and subtitle, ending in a newline.
		 */
		public String ElementToString()
		{
			String stemp=new Integer(this.GetLineNumTitle()).toString()+", ";
			String result=stemp+this.GetTitle()+", ";
			stemp=new Integer(this.GetLineNumSub()).toString()+", ";
			result=result+stemp+this.GetSubTitle()+"\n";
			return result;
		}
	}
}
