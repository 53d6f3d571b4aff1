package jp.co.velbemex.android.elenotehd.util;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ResultValueManager {

	private String[] resultIds;
	private String[] resultMethods;
	private boolean[] retIsTodo;
	
	public ResultValueManager(){
		
	}
	
	public void setValues( String[] ids, String[] methods, boolean[] isTodo ){
		
		
		if ( resultIds != null ){
			int befSize = resultIds.length;
			
			List<String> dresultIds = new ArrayList<String>();
			List<String> dresultMethods = new ArrayList<String>();
			List<Boolean> dresultIsTodo = new ArrayList<Boolean>();

			// methods and isTodo are indexed by ids' length, so they must be at least as long.
			for ( int i = 0; i < ids.length; i++ ){
				dresultIds.add( ids[i] );
				dresultMethods.add( methods[i] );
				
				if(isTodo[i]){
					dresultIsTodo.add(true);
				} else {
					dresultIsTodo.add(false);
				}
			}
			
			// New entries with no match stay first, and all earlier entries are appended after
			// them.
			for ( int i = 0; i < befSize; i++ ){
				for (int j = 0; j < dresultIds.size(); j++) {
					if(resultIds[i].equals(dresultIds.get(j)) 
							&&  retIsTodo[i] == dresultIsTodo.get(j)){
						if(dresultMethods.get(j).equals("delete")){
							resultMethods[i] = "delete";
						} else {
							resultMethods[i] = "update";
						}
						dresultIds.remove(j);
						dresultMethods.remove(j);
						dresultIsTodo.remove(j);
						j--;
					}
				}
				dresultIds.add( resultIds[i] );
				dresultMethods.add( resultMethods[i] );
				dresultIsTodo.add( retIsTodo[i] );
			}
			
			resultIds = dresultIds.toArray(new String[0]);
			resultMethods = dresultMethods.toArray(new String[0]);
			retIsTodo = new boolean[dresultIsTodo.size()];
			
			for (int i = 0; i < dresultIsTodo.size(); i++) {
				retIsTodo[i] = dresultIsTodo.get(i);
			}
		} else {
			resultIds = ids;
			resultMethods = methods;
			retIsTodo = isTodo;
		}
	}
	
	public void setResultIntent( Intent intent ){
		intent.putExtra("eventID", resultIds);
		intent.putExtra("method", resultMethods);
		intent.putExtra("isTodo", retIsTodo);
	}
}
