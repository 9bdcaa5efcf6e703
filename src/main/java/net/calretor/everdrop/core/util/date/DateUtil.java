/*
 * Formats the current moment as text in the device user's chosen date and time styles, using
 * Android's DateFormat helpers with the given context; getLocalDateTime reuses getLocalDate and
 * appends the time.
 */
package net.calretor.everdrop.core.util.date;

import android.content.Context;

import java.util.Date;

public class DateUtil {

    /**
     * Current local date and time, formatted with the user's date and time formats.
     */
    public static String getLocalDateTime(Context context){
        String date = getLocalDate(context);

        
        Date n= new Date(System.currentTimeMillis());
        
        java.text.DateFormat df = android.text.format.DateFormat.getTimeFormat(context);
        
        String time = df.format(n);
        
        // Date and time are joined by one space.
        return date+" "+time; 
    }
    
    
    public static String getLocalDate(Context context){

        Date n= new Date(System.currentTimeMillis());
        
        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context);
        
        return df.format(n);
    }
}
