package de.hr.appcommonslibrary.sophora.view.document;

import android.content.Intent;
import android.view.View;

import de.hr.appcommonslibrary.sophora.view.document.paragraph.AppendixView;
import de.hr.hrradio.Backend;
import de.hr.hrradio.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The example of the library's document reader (see README): under Robolectric, a host opens DocumentPagerActivity
 * by intent on a document of the backend stand-in (-Ddocument=radwege or clip); prints its texts and writes a
 * screenshot. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "de-w360dp-h640dp-xhdpi")
public class DocumentReaderExample {

    @Test
    public void open() throws Exception {
        String documentUrl = Backend.start() + "documents/" + System.getProperty("document", "radwege") + ".json";
        System.out.println("Document: " + documentUrl);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentPagerActivity.class)
                .putExtra("documentUrl", documentUrl);
        DocumentPagerActivity activity = Robolectric.buildActivity(DocumentPagerActivity.class, intent).setup().get();
        View decor = activity.getWindow().getDecorView();
        boolean shown = Host.runUntil(() -> Host.find(decor, AppendixView.class) != null, 30_000);
        Host.run(2_000);
        System.out.println(shown ? "Document shown." : "The document did not show.");
        System.out.println("Texts: " + Host.texts(decor));
        // A first frame starts the images' fade-in; the screenshot is the frame drawn after it.
        File file = Host.screenshot(activity, new File("target/document.png"));
        Host.run(500);
        System.out.println("Screenshot: " + Host.screenshot(activity, file).getAbsolutePath());
    }
}
