/*
 * Holds one search result as eight string fields plus two int type codes, and lets it travel
 * between Android components as a Parcelable. Callers read and write the string fields by integer
 * key through getdata and setdata. writeToParcel and the private Parcel constructor must use the
 * same field order, or every field read after a mismatch lands in the wrong member.
 */
package jp.co.velbemex.android.elenotehd.calendar.container;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchResultData  implements Parcelable{
	/**
	 * Keys 0 to 7 each select exactly one string field in getdata and setdata, so each value must
	 * stay distinct within this group.
	 */
	public final int TITLE = 0;
	public final int DTSTART = 1;
	public final int DTEND = 2;
	public final int EVENTLOCATION = 3;
	public final int DESCRIPTION = 4;
	public final int ALLDAY = 5;
	public final int COLOR = 6;
	public final int ID = 7;

	public final int EVENT = 0;

	private String title;
	private String dtstart;
 	private String dtend;
	private String eventLocation;
	private String description;
	private String allday;
	private String color;
	private String id;
    private int durationtype;
    private int datatype;
	
    public int getdtype() {
    	return durationtype;
    }
    
    public void setdtype(int st) {
    	durationtype = st;
    }
    
    public int getdatatype() {
    	return datatype;
    }
    
    public void setdatatype(int type) {
    	datatype = type;
    }
    
    
	/**
	 * Keys are matched in order from TITLE to ID; any key outside 0 to 7, such as 9, returns null,
	 * as does a field that was never set.
	 */
	public String getdata(int dataid) {
    	if(dataid == TITLE) {
    		return title;
    	} else if(dataid == DTSTART) {
    		return dtstart;
    	} else if(dataid == DTEND) {
    		return dtend;
    	} else if(dataid == EVENTLOCATION) {
    		return eventLocation;
    	} else if(dataid == DESCRIPTION) {
    		return description;	
    	} else if(dataid == ALLDAY) {
    		return allday;	
    	} else if(dataid == COLOR) {
    		return color;	
    	} else if(dataid == ID) {
    		return id;	
    	}
		return null;
    }
    
	/**
	 * A key outside 0 to 7 matches no branch, so the call changes nothing.
	 */
	public void setdata(String data, int dataid) {
		if(dataid == TITLE) {
    		title = data;
    	} else if(dataid == DTSTART) {
    		dtstart = data;
    	} else if(dataid == DTEND) {
    		dtend = data;
    	} else if(dataid == EVENTLOCATION) {
    		eventLocation = data;
    	} else if(dataid == DESCRIPTION) {
    		description = data;
    	} else if(dataid == ALLDAY) {
    		allday = data;
    	} else if(dataid == COLOR) {
    		color = data;
    	} else if(dataid == ID) {
    		id = data;
    	}    	
    }

	/**
	 * Reads in the same order writeToParcel writes: title, dtstart, dtend, eventLocation,
	 * description, allday, color and id as strings, then durationtype and datatype as ints.
	 */
	private SearchResultData(Parcel in){  
		title = in.readString();  
		dtstart = in.readString();  
		dtend = in.readString();
		eventLocation = in.readString();
		description = in.readString();
		allday = in.readString();
		color = in.readString();
		id = in.readString();
		durationtype = in.readInt();
		datatype = in.readInt();
    }  
	
	public SearchResultData() {
	}
 
    /**
     * Android finds this static CREATOR field by name when it rebuilds instances from a Parcel;
     * both methods only delegate.
     */
    public static final Parcelable.Creator<SearchResultData>CREATOR = new Creator<SearchResultData>(){   
        @Override  
        public SearchResultData createFromParcel(Parcel in){ 
            return new SearchResultData(in);  
        }  
        @Override  
        public SearchResultData[] newArray(int size){   
            return new SearchResultData[size];   
        }   
    };   
  
	@Override  
    public int describeContents(){   
        // 0 marks that the contents hold no file descriptors.
        return 0;   
    }   
    @Override   
    public void writeToParcel(Parcel parcel, int flags){   
        parcel.writeString(this.title);
        parcel.writeString(this.dtstart);
        parcel.writeString(this.dtend);
        parcel.writeString(this.eventLocation);
        parcel.writeString(this.description);
        parcel.writeString(this.allday);
        parcel.writeString(this.color);
        parcel.writeString(this.id);
        
        // The two ints are written after all eight strings, matching the constructor's read order.
        parcel.writeInt(this.durationtype);
        parcel.writeInt(this.datatype);
    }   

}
