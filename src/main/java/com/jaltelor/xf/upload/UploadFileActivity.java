package com.jaltelor.xf.upload;

import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import uk.co.senab.photoview.PhotoView;

public class UploadFileActivity  extends BaseActivity {
    //文件读写权限
    private static final int PERMISSION_CODE_FILE = 12;
    private Button btn;
    private PhotoView mPhotoView;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_upload_file);
    }

    @Override
    protected void initFindView() {
        btn = findViewById(R.id.btn_start);
        mPhotoView = findViewById(R.id.photo_view);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initEvent() {
        super.initEvent();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
    /**
     * Resolved once, when the activity object is created, from the external storage root.
     */
    public String basePath= Environment.getExternalStorageDirectory().getAbsolutePath() + "/IMC" + "/file/";//切割文件路径
    /**
     * Set only by splitFile and null until then; string concatenation would then put the text null
     * into combineFile's output path.
     */
    private String fileName ;

    public void  splitFile(String path ,final int size){
        OutputStream out ;
        InputStream in;
        File files ;
        int len;
        try {
            final File file = new File(path);
            fileName = file.getName();
            // mkdirs creates basePath, the per-file folder and target together; without it,
            // config.properties and the parts could not be opened.
            new File(basePath+fileName+"/target/").mkdirs();
            in = new FileInputStream(file);
            out = new FileOutputStream(new File(basePath+fileName+"/target/config.properties"));
            byte[] by = new byte[size];
            Properties properties = new Properties();
            int i = 1;
            // Each read takes up to size bytes, and len can be smaller, at least on the last read.
            // For example, a 2500-byte file with size 1000 gives part_1 and part_2 of 1000 bytes
            // and part_3 of 500, keyed 1, 2 and 3.
            while ((len = in.read(by, 0, size)) != -1) {
                String newPath = basePath+fileName+"/target/part_" + i;
                properties.setProperty(i + "", newPath);
                files = new File(newPath);
                OutputStream partOut = new FileOutputStream(files);
                partOut.write(by, 0, len);
                partOut.close();
                i++;
            }
            // name_imc holds the original file name; combineFile skips it when collecting numeric
            // keys and uses it as the rebuilt file's name.
            properties.setProperty("name_imc", file.getName());

            properties.store(out, "ConfigFile");
            out.close();
            in.close();
            MyConfig.makeToast("分割完成");
            LogUtils.e("文件上传-----------------分割完成");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void combineFile(String path) {
        OutputStream out ;
        InputStream in;
        String str = "";
        int len;
        try {
            Properties properties = new Properties();
            in = new FileInputStream(new File(path + "config.properties"));
            properties.load(in);
            in.close();
            Set<?> set = properties.keySet();
            Set<Integer> treeSet = new TreeSet<Integer>();
            String key;
            for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                key = (String) iterator.next();
                // Skipping name_imc keeps Integer.parseInt from failing; any other non-numeric key
                // throws NumberFormatException, which neither catch block handles.
                if ("name_imc".equals(key)) {
                    continue;
                }
                // Parsing keys into a TreeSet of Integer orders the parts numerically, so part_10
                // follows part_9 instead of coming before part_2 as string order would.
                treeSet.add(Integer.parseInt(key));
            }
            Set<Integer> treeSet2 = new TreeSet<Integer>();
            treeSet2.addAll(treeSet);
            out = new FileOutputStream(new File(basePath + File.separator+ fileName +File.separator+ properties.getProperty("name_imc")));
            for (Iterator iterator2 = treeSet2.iterator(); iterator2.hasNext();) {
                key = new String(iterator2.next() + "");
                if (key.equals("name")) {
                    continue;
                } else {
                    str = properties.getProperty(key);
                }
                in = new FileInputStream(new File(str));
                byte[] by = new byte[1024 * 1024];
                while ((len = in.read(by, 0, 1024 * 1024)) != -1) {
                    out.write(by, 0, len);
                }
                in.close();
            }
            out.close();
            LogUtils.e("文件上传-----------------分割后合并完成");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens addressPath in append mode, creating the file if it is absent; if opening fails, it
     * logs the error and returns without writing.
     */
    public void fileWrite(String s, String addressPath){
        FileWriter fileWriter = null;
        try {
            File file = new File(addressPath);
            fileWriter = new FileWriter(file, true); //true表示数据添加到原先数据的结尾，而不是覆盖之前的数据
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        PrintWriter printWriter = new PrintWriter(fileWriter);//参数fileWriter为FileWriter的对象
        printWriter.write(s);
        printWriter.flush();
        try {
            fileWriter.flush();
            printWriter.close();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
