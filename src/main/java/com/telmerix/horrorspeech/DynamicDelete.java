/*
 * Lets the user delete a downloaded book. onCreate scans the app's private files directory for
 * names containing "Index_", reads language, author and title from the first comma-separated line
 * of each such file, sorts the books by book file name and shows one delete row per book. Row
 * positions match indexes into myBookList because both are filled in the same order after sorting.
 * Tapping a row removes the book file, its index file and its bookmark file, may show an
 * interstitial ad, and closes the screen.
 */
package com.telmerix.horrorspeech;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Random;
import java.util.StringTokenizer;

public class DynamicDelete extends ListActivity {
	
	private static final String DEBUG_TAG = "DynamicDelete.java";

	/**
	 * Static, so rows from an earlier instance remain until onCreate clears them and refills the
	 * list.
	 */
	private  static ArrayList<String> items=new ArrayList<String>();
	private 				 AdView adViewAM;
	

	int            availablebooks;
	final int      MAX_BOOKS = 200;
	
	BookLocal      myBookLocal;
	BookLocal      myBookLocalTemp;
	/**
	 * Books found in the files directory; only the first availablebooks slots are filled.
	 */
	BookLocal[]    myBookList;
	String		   bookfilename;
	String		   solofile;
	String		   language;
	String		   linkforbook;
	private InterstitialAd interstitial;


    @Override
	public void onCreate(Bundle savedInstanceState)  {
		
	    super.onCreate(savedInstanceState);

	    setListAdapter(new BibleListAdapter(this, items));
	    setContentView(R.layout.biblelist);
        ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				
			 
				// position indexes myBookList directly, since row i was built from myBookList[i]
				// after sorting.
				String text = getResources().getString(R.string.deleting_book) + 
						": \n" + myBookList[position].GetTitle();
				Toast toast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG);
			    toast.setGravity(Gravity.CENTER, 0, 0);
			    toast.show();
				
			    // Bookmark files are named after the book file, e.g. "Bookmark_22642-8.txt" for
			    // "22642-8.txt".
			    String bookmarkfile = "Bookmark_"+myBookList[position].GetBookFile();

			    
			    // Each delete runs on its own; deleteFile returns false for a missing file rather
			    // than throwing, so a book without a bookmark still loses its other two files.
			    try {
					deleteFile(myBookList[position].GetBookFile());
					deleteFile(myBookList[position].GetIndexFile());
					deleteFile(bookmarkfile);
					} catch (Exception e) {
					}
			    
		  	    Log.i(DEBUG_TAG,"GIU9: onItemClick - displayInterstitial");
		  	    
				// Whether an ad appears depends on its load state and a random draw; see
				// displayInterstitial.
				displayInterstitial(Biblespeech.Interstitial_probability);
				
				DynamicDelete.this.finish();

			}
		});
	    
	    //-------------------- ADMOB INIZIO
	    
	    items.clear();
	    
	    // The interstitial starts loading here so it may be ready by the time a row is tapped;
	    // displayInterstitial skips it otherwise.
	    interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId(getResources().getString(R.string.AdMobID));
		AdRequest adRequest0 = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest0);
	    
	    adViewAM = new AdView(this);
	    adViewAM.setAdSize(AdSize.SMART_BANNER);
	    adViewAM.setAdUnitId(getResources().getString(R.string.AdMobID));


	    AdRequest.Builder builder = new AdRequest.Builder();         								//  real        banner

	    // attach AdView to layout
	    LinearLayout layout = (LinearLayout) findViewById(R.id.ad_nonemptylistAdLayout);
	    layout.addView(adViewAM);

	    // Start loading the ad in the background.
	    adViewAM.loadAd(builder.build());
	    
	    //-------------------- ADMOB FINE	    

	    availablebooks = 0;
			    
	    myBookLocal    = new BookLocal("Dannunzio Gabriele", "L'Innocente", "22642-8.txt","Index_22642-8.txt", "ITA"); 		
	    myBookList     = new BookLocal[MAX_BOOKS];	
	    
	    myBookLocal.DisplayBookLocal();

	    //   open files directory FileList
	    File filesDirBL;
	    String[] files;
	    filesDirBL = this.getFilesDir();
	    logFileDetails(filesDirBL);
	    files      = filesDirBL.list();

	    availablebooks = 0;
	    for (int i = 0; i <  files.length; i++) {

	    	// Any name containing "Index_" counts; book files themselves are found only through
	    	// their index files.
	    	if ( files[i].indexOf("Index_") > -1 ) {         // this is an index file with csv data in it

	    		myBookList[availablebooks] = readCSVFileBL(files[i]);

	    		// Drops as many leading characters as "Index_" has, so "Index_22642-8.txt" gives
	    		// the book file "22642-8.txt"; this relies on the prefix starting the name.
	    		solofile = files[i].substring("Index_".length()) ;		 
	    		// Fills in the file names that readCSVFileBL leaves empty.
	    		myBookList[availablebooks].SetBookLocal(solofile, files[i]);

	    		myBookList[availablebooks].DisplayBookLocal();
	    		availablebooks++;

	    	}

	    }
  
	    // Exchange sort into ascending bookfile order: any later entry smaller than slot i is
	    // swapped into it, so slot i ends with the smallest remaining name. For "b","a","c", i=0
	    // swaps in "a", giving "a","b","c".
	    for (int i = 0; i <  availablebooks-1; i++) {
	    	for (int j = i;j <  availablebooks; j++) {
	    		int k = myBookList[j].bookfile.compareTo(myBookList[i].bookfile);
	    		if (k < 0) {
	    			myBookLocalTemp = myBookList[i];
	    			myBookList[i] = myBookList[j];
	    			myBookList[j] = myBookLocalTemp;
	    		}

	    	}
	    }

	    for (int i = 0; i <  availablebooks; i++) {

	    	// Row text is the delete label, a line break, then the title; a book whose index could
	    	// not be read shows an empty title.
	    	String temp = getResources().getString(R.string.delete_file) + 
	    			"\n" + myBookList[i].GetTitle();

	    	items.add(i,temp);

	    }

	    TextView empty_comment_text = (TextView) findViewById(R.id.empty_comment_text);
	    empty_comment_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_medium_dip);
	    // The empty-list message stays visible only when no index file was found.
	    if (availablebooks != 0) empty_comment_text.setVisibility(View.GONE);
	    
	}

	@Override
	public void onStart() {
	    super.onStart();
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}


	public void logFileDetails(File f) {
	    @SuppressWarnings("unused")
		boolean read = f.isDirectory();
	    read = f.isFile();
	    read = f.isHidden();
	    read = f.exists();
	    read = f.canRead();
	    read = f.canWrite();
	  }
	
	/**
	 * Builds a BookLocal from the first line of an index file, read as "language, author, title",
	 * at the path formed by the prefix_nome_file string resource plus the file name. Any failure,
	 * such as a missing file, an empty file or fewer than three fields, returns a BookLocal with
	 * all fields empty, because the setter runs only after all three tokens are read. File names
	 * are always left empty for the caller to set.
	 */
	public BookLocal readCSVFileBL (String nomefile) {
		
		BookLocal  bookdetails = new BookLocal();
		String     nomefile1  = "";

	     try{
	    	 
	    	 nomefile1  = getResources().getString(R.string.prefix_nome_file)+nomefile;

	    	 File file = new File(nomefile1);   
	    	 FileReader fileReader;
	    	 String     aDataRow = "";
	    	 
	    	 fileReader =  new FileReader(file);

	    	 BufferedReader br = new BufferedReader(fileReader);
	    	 aDataRow = br.readLine();
	    	 br.close();

	    	 StringTokenizer st;
	    	 String          tempstring0;
	    	 String          tempstring1;
	    	 String          tempstring2;

	    	 if (aDataRow != null)	{
	    		 
	    		 // first row: language, author, title
	    		 st = new StringTokenizer(aDataRow, ",");
	    		 tempstring0  = st.nextToken().trim();
	    		 tempstring1  = st.nextToken().trim();
	    		 tempstring2  = st.nextToken().trim();
	    		 bookdetails.SetBookLocal(tempstring1, tempstring2, "", "", tempstring0);

	    	 }
	    	 
	    	 } 	catch (Exception e)	{
	    	 }
	    return(bookdetails);
	}

	/**
	 * Shows the loaded interstitial with a chance set by Interstitial_probability. nextInt(99)+1
	 * draws 1 to 99, so a value of 30 shows the ad for draws 1 to 29, 29 of 99 cases; 100 or more
	 * always shows it, 1 or less never does.
	 */
	public void displayInterstitial(int Interstitial_probability) {
		if (interstitial.isLoaded()) {
			Random r = new Random();
			int randomint = r.nextInt(100- 1)+1;
			if (Interstitial_probability > randomint) {
			interstitial.show();
			}
		}
	}

	//--------------------------  Begin CLASS BookLocal -----------------------------

	class BookLocal {

		String 		author;
		String 		title;
		String		bookfile;
		String 		indexfile;
		String		language;
		
		/**
		 * Every field starts as "" so getters never return null before a setter runs.
		 */
		public BookLocal() {				// constructor 0
			
			author   = "";
			title    = "";
			bookfile = "";
			indexfile ="";
			language = "";
		}
		
		public BookLocal(String iauthor, String ititle, String ibookfile, String iindexfile, String ilanguage) {  // constructor 1
			
			author   	= iauthor;
			title    	= ititle;
			bookfile 	= ibookfile;
			indexfile   = iindexfile;
			language = ilanguage;
		}
		
		public String GetAuthor() {
			
			return(author);
		}
		
		public String GetTitle() {
			
			return(title);
		}
		
		public String GetBookFile() {
			
			return(bookfile);
		}
		
		public String GetIndexFile() {
			
			return(indexfile);
		}
		
		public String GetLanguage() {
			
			return(language);
		}
		
		public boolean SetBookLocal(String iauthor, String ititle, String ibookfile,  String iindexfile,
								    String ilanguage) {
			
			author   = iauthor;
			title    = ititle;
			bookfile = ibookfile;
			indexfile = iindexfile;
			language = ilanguage;
			return(true);
		}
		
		/**
		 * Sets only the file names, keeping author, title and language read from the index file.
		 */
		public boolean SetBookLocal( String ibookfile,  String iindexfile) {
			
			bookfile = ibookfile;
			indexfile = iindexfile;
			return(true);
		}

		public void DisplayBookLocal() {
			
			return;
		}
		
	}
	//--------------------------  End CLASS BookLocal -----------------------------

	
} //   PUBLIC CLASS END
