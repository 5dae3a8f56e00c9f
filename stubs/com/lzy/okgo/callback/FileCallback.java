// Stand-in for OkGo's FileCallback (com.lzy.okgo, not served): writes the body to
// destFileDir/destFileName (the folder is made if missing) and answers that file.
package com.lzy.okgo.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir, destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot make " + dir);
        // A null destFileName throws here; OkGo's own FileCallback then takes the name from the
        // response or the URL.
        File file = new File(dir, destFileName);
        if (response.body() == null) throw new IOException("empty body");
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        return file;
    }
}
