package com.DORSATO.android.appInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class APKReadWrite{
    
    public static void createDir(String str){
        File file = new File(str);
        if (!file.exists()){
            file.mkdirs();
        }
    }
    
    /**
     * Copies the APK at app.src_Dir to path + name + extension, replacing any file of that name. It
     * returns false when either file cannot be opened or the copy fails.
     */
    public static boolean copyFile(AppItem app) throws IOException{
        createDir(AppManagerApplication.path);
        FileOutputStream fos=null;
        FileInputStream fis=null;
        try{
            fos = new FileOutputStream(new File(AppManagerApplication.path + app.name + AppManagerApplication.extension));
            fis = new FileInputStream(new File (app.src_Dir));
        }
        catch(Exception e){
            if (fos != null) fos.close();
            return false;
        }
        try{
            int number;
            byte[] buffer = new byte[4096];
            while( (number = fis.read(buffer))!=-1 )
            {
                // Write only the count just read, because the last read may fill only part of the
                // buffer.
                fos.write(buffer,0,number);
            }
        }
        catch(Exception e){
            return false;
        }
        finally{
            fis.close();
            fos.close();
        }
        return true;
    }
}
