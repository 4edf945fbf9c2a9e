// Stand-in for VideoProcessor (not served by any registry), which stands for the device's codecs:
// process() writes the input to the output path unchanged (no re-encoding, so bitrate and frame
// rate are not applied).
package com.hw.videoprocessor;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoProcessor {
    public static Processor processor(Context context) {
        return new Processor();
    }

    public static class Processor {
        private String mInput;
        private String mOutput;

        public Processor input(String input) {
            mInput = input;
            return this;
        }

        public Processor output(String output) {
            mOutput = output;
            return this;
        }

        public Processor bitrate(int bitrate) {
            return this;
        }

        public Processor frameRate(int frameRate) {
            return this;
        }

        // Runs on the caller's thread.
        public void process() throws IOException {
            File out = new File(mOutput);
            if (out.getCanonicalPath().equals(new File(mInput).getCanonicalPath())) {
                return;
            }
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            try (InputStream in = new FileInputStream(mInput); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    os.write(buffer, 0, n);
                }
            }
        }
    }
}
