/*
 * Stores and reloads a whole string as a file in the app's external "data" files directory, with
 * the file name as the only key the two methods share. Write failures are printed and swallowed. A
 * read of a missing or unreadable file returns an empty string, so callers cannot tell absence
 * from empty content.
 */
package com.meldaria.freight.shipper.utlis;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ReadOrWriteData {
	public static void saveToSDCard(Context context,String source,String filename){
		File file = new File(context.getExternalFilesDir("data"),filename);
		FileOutputStream fOutputStream = null;
		try {
			fOutputStream =  new FileOutputStream(file);
			// getBytes and the reader's InputStreamReader both use the platform default charset,
			// so both sides agree; an existing file is replaced, not appended to.
			fOutputStream.write(source.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			if(fOutputStream!=null){
				try {
					fOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public static String readSDCard(Context context,String filename){
		File file = new File(context.getExternalFilesDir("data"),filename);
		String res="";  
		FileInputStream fin = null; 
		InputStreamReader inputStreamReader = null;
         
		try {  
            fin = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fin); 
            BufferedReader bReader = new BufferedReader(inputStreamReader);  
            StringBuffer sBuffer = new StringBuffer();  
            String b = "";   
            // readLine drops line breaks, so saved "a\nb" reads back as "ab".
            while((b = bReader.readLine())!=null){  
                sBuffer.append(b); 
            }    
            res = sBuffer.toString();  
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // 其他异常时返回空字符串
        }
		finally{
			try {
				if(fin!=null)
					fin.close();
				if(inputStreamReader!=null)
					inputStreamReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		return res;
	}
}
