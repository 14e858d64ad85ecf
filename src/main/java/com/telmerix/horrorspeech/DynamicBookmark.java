package com.telmerix.horrorspeech;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Lists every bookmark file in the app files directory, sorted by book file name. Tapping one
 * resumes reading in Biblespeechsolo.
 */
public class DynamicBookmark extends ListActivity {
	private AdView adViewAM;
	private static final String DEBUG_TAG = "DynamicBookmark.java";
	int availablebooks;
	final int MAX_BOOKS=200;
	String bookfilename,language,linkforbook,solofile;
	/**
	 * Static, so all instances share one list. It is cleared in onCreate before being refilled.
	 */
	private static ArrayList<String> items = new ArrayList<String>(); 
	BookmarkLocal myBookmarkLocal,myBookmarkLocalTemp;
	BookmarkLocal[] myBookList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter wraps the same items list, so the rows added further down still show up.
		setListAdapter(new BibleListAdapter(this, items));
		setContentView(R.layout.biblelist);
		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) { 
				String text = getResources().getString(R.string.book_selected)+": \n"+ myBookList[position].GetTitle();
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(getBaseContext(), text, duration);
				//display toast to middle of screen
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
//after the toast, will start the other activity
				   //pressing on the book will go to next activity
					Intent myIntent2 = new Intent();
					myIntent2.setClass(DynamicBookmark.this, Biblespeechsolo.class);
					// Biblespeechsolo reads these static fields, so they must all be set before
					// startActivity.
					Biblespeechsolo.LastBookLine=myBookList[position].GetLastBookLine();
					// The stored line is moved back by one. A bookmark whose first line did not
					// parse gives 0 here, and so -1.
					Biblespeechsolo.ChapterLine=myBookList[position].GetCurrentLine()-1;
					Biblespeechsolo.ChapterTitle=myBookList[position].GetChapterTitle();
					Biblespeechsolo.ChapterSubLine=0;
					Biblespeechsolo.ChapterSubTitle=myBookList[position].GetChapterSub();
					Biblespeechsolo.Author=myBookList[position].GetAuthor();
					Biblespeechsolo.Title=myBookList[position].GetTitle();
					Biblespeechsolo.Language=myBookList[position].GetLanguage();
					Biblespeechsolo.BookFileName=myBookList[position].GetBookFile();
					Biblespeechsolo.IndexFileName=myBookList[position].GetIndexFile();
					startActivity(myIntent2);
					// Finishing this activity means Back from the reader does not return to this
					// list.
					DynamicBookmark.this.finish();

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
		//get the bookmarks from files stored locally
		availablebooks = 0;
	      //placeholder bookmark
	      myBookmarkLocal = new BookmarkLocal("Dannunzio Gabriele","L'Innocente","22642-8.txt","Index_22642-8.txt","ITA");
	      // Holds at most MAX_BOOKS (200) matching files.
	      myBookList= new BookmarkLocal[MAX_BOOKS];
	      myBookmarkLocal.DisplayBookmarkLocal();
	      

          //read bookmarks from files (stored locally)
 	      File myDir=null;
 	  	  myDir = getFilesDir();
          logFileDetails(myDir);

	      String list[] = myDir.list();
	      availablebooks=0;
	      for(int count=0; count < list.length;count++)
	      {
		      	 // Matches "Bookmark_" anywhere in the name, not only at the start.
		      	 if (list[count].indexOf("Bookmark_")>-1)
	    		 {
		    		 myBookList[availablebooks]=readCSVFileBK(list[count]);	
					// Takes the name after the prefix: "Bookmark_22642-8.txt" gives "22642-8.txt".
					solofile=list[count].substring("Bookmark_".length());
			        // The file name, not the CSV content, decides bookfile. The full file name is
			        // stored as indexfile.
			        myBookList[availablebooks].SetBookmarkLocal(solofile, list[count]);
			        myBookList[availablebooks].DisplayBookmarkLocal();
			        availablebooks++;	
	    		 }
	      }
	      //sort this array alphabetically
	      //available books contains number of available books... if e.g. 2 then new myBookList[0] and [1] contain values to compare
	      for (int i=0;i<availablebooks-1;i++)
	      {
	    	  for (int y=i;y<availablebooks;y++)
	    	  {
	    		  // Sorts by bookfile, smallest first, swapping in place. compareTo is
	    		  // case-sensitive, so upper-case names come before lower-case ones.
	    		  int posCompare=myBookList[y].bookfile.compareTo(myBookList[i].bookfile);
	    		  //posCompare negative if y is first, if y is second posCompare is positive e.g. 160 
	    		  if (posCompare<0)
	    		  {
	    			 myBookmarkLocalTemp=myBookList[i];
	    			 myBookList[i]=myBookList[y];
	    			 myBookList[y]=myBookmarkLocalTemp;  					    			 
	    		  }
	    	  }
	      }
	      
	      //to finish, copy to new items array
	      for (int i=0;i<availablebooks;i++)
	      {
	    	  // Each row is the resume label, a newline, then the book title.
	    	  String temp=getResources().getString(R.string.ResumeButton)+"\n";
	    	  temp=temp+myBookList[i].GetTitle();
	    	  items.add(i, temp);
	    	  
	      }

		
	
//-------------------------
		  //this is to set the text message if no entries
		  TextView empty_comment_text= (TextView) findViewById(R.id.empty_comment_text);

		  empty_comment_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_medium_dip);
		  // The "no entries" text stays visible only when no bookmark file was found.
		  if (availablebooks != 0) 
		  {
				empty_comment_text.setVisibility(View.GONE);
		  }
//-------------------------

	}
	   @Override
	   public void onStart() {
			super.onStart();
			// Paired with reportActivityStop in onStop.
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
	   }

	   @Override
	   public void onStop() {
	     super.onStop();
	     GoogleAnalytics.getInstance(this).reportActivityStop(this);
	   }	
		//queries the file attributes; the results are not used
		private void logFileDetails(File fDiag) {
			fDiag.isDirectory();
			fDiag.isFile();			fDiag.isHidden();
			fDiag.exists();
			fDiag.canRead();
			fDiag.canWrite();
			
		}

	//to transform a file line in one Bookmark class
	private BookmarkLocal readCSVFileBK(String nomefile)
	{
		// Only the first line is read. It holds nine comma-separated fields, as BookmarkCSVFile
		// writes them: book file, index file, language, author, title, current line, chapter
		// title, chapter sub, last book line.
		BookmarkLocal specbook = new BookmarkLocal();

		try {
			File file=null;
			nomefile=getResources().getString(R.string.prefix_nome_file)+nomefile;
			file = new File(nomefile);
	      String line;
	      BufferedReader bufRdr = new BufferedReader(new FileReader(file));
	      
	      String tempstring0="";
	      String tempstring1="";
	      String tempstring2="";
	      String tempstring3="";
	      String tempstring4="";
	      int tempint1=0;
	      String tempstring6="";
	      String tempstring7="";
	      int tempint2=0;

	      //reading the first line of the csv file
	      line = bufRdr.readLine();
	      bufRdr.close();
	      if (line != null) {
	           // StringTokenizer skips empty fields and splits on any comma, so a field containing
	           // a comma shifts all later fields.
	           StringTokenizer st = new StringTokenizer(line, ",");
	           //each field is tokenized
	           tempstring0=(st.nextToken().trim());  
	           tempstring1=(st.nextToken().trim());
	           tempstring2=(st.nextToken().trim());  
	           tempstring3=(st.nextToken().trim());
	           tempstring4=(st.nextToken().trim());
	           tempint1=Integer.parseInt(st.nextToken().trim());
	           tempstring6=(st.nextToken().trim());  
	           tempstring7=(st.nextToken().trim());
	           tempint2=Integer.parseInt(st.nextToken().trim());
	           // Reached only after all nine fields have parsed. On any failure the bookmark keeps
	           // empty strings, null chapter texts and zero lines.
	           specbook.SetBookmarkLocal(tempstring3,tempstring4,tempstring0,tempstring1,tempstring2,tempstring6,tempstring7,tempint1,tempint2);
	      }
	      

		} 	       

catch (Exception e) { //Catch exception if any
	//if exception, nothing happens
}		
		
		return specbook;
	}	

	
	private class BookmarkLocal extends Object
	{
		String author="";
		String title="";
		String bookfile="";
		String indexfile="";
		String language="";
		
		String chaptertitle;
		String chaptersub;
		int currentline;
		
		int lastbookline;
		
		private BookmarkLocal ()
		{
		}			
		
		private BookmarkLocal (String tempauthor,String temptitle, String tempbookfile,String tempindexfile,String templanguage)
		{
			author=tempauthor;
			title=temptitle;
			bookfile=tempbookfile;
			indexfile=tempindexfile;
			language=templanguage;
		}	
		
		private String GetAuthor ()
		{
			return author;
		}				
		private String GetTitle ()
		{
			return title;
		}		
		private String GetBookFile ()
		{
			return bookfile;
		}
		
		private String GetIndexFile ()
		{
			return indexfile;
		}
		
		private String GetLanguage ()
		{
			return language;
		}
		
		private String GetChapterTitle()
		{
			return chaptertitle;
		}
		
		private String GetChapterSub()
		{
			return chaptersub;
		}
		
		private int GetCurrentLine()
		{
			return currentline;
		}
		private int GetLastBookLine()
		{
			return lastbookline;
		}
		/**
		 * Note the argument order differs from the file: the chapter texts come before the two
		 * line numbers. Always returns true.
		 */
		private boolean SetBookmarkLocal(String tempauthor,String temptitle, 
				String tempbookfile,	String tempindexfile,String templanguage,
				String tempchaptertitle,String tempchaptersub,int tempcurrentline,
				int templastlinebook)
		{
			author=tempauthor;
			title=temptitle;
			bookfile=tempbookfile;
			indexfile=tempindexfile;
			language=templanguage;
			chaptertitle=tempchaptertitle;
			chaptersub=tempchaptersub;
			currentline=tempcurrentline;
			lastbookline=templastlinebook;
			return true;
		}
		
		private boolean SetBookmarkLocal(String tempbookfile,	String tempindexfile)
		{
			bookfile=tempbookfile;
			indexfile=tempindexfile;
			return true;
		}		
		
		private void DisplayBookmarkLocal()
		{
		}
	}    
	
}
