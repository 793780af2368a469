/*
 * Checks how the library behaves when initialisation refuses the licence key: initialize throws
 * but still records the application context in ServiceLocator, and the licence feature cache it
 * leaves answers no for each licensed feature checked. The second test checks that ServiceLocator
 * hands out one PageCache until reset clears it together with the app context. ServiceLocator is
 * static state shared across tests, so each test resets or sets it before use.
 */
package com.pspdfkit;

import android.app.Application;
import android.net.Uri;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.LicenseFeatureCache;
import com.pspdfkit.framework.PageCache;
import com.pspdfkit.framework.ServiceLocator;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Initialisation behind the refused licence (job V1) and the service locator. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PSPDFKitTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void initializeRefusesTheKeyAndLicensedFeaturesAnswerNo() throws Exception {
        // Clears anything an earlier test left in the locator, so the assertions see only what
        // this initialize call stores.
        ServiceLocator.reset();
        try {
            PSPDFKit.initialize(context, "YOUR_PSPDFKIT_LICENSE_KEY");
            fail("the key was accepted");
        } catch (InvalidPSPDFKitLicenseException expected) {
            // As MyApplication expects.
        }
        // The context is stored even though the key is rejected.
        assertSame(context, ServiceLocator.getAppContext());

        // getTextStates returns the licence feature cache; without a valid licence every flag
        // below is false, and so are the checks that combine them with a default configuration.
        LicenseFeatureCache licence = ServiceLocator.getTextStates();
        assertFalse(licence.supportsAnnotationEditing());
        assertFalse(licence.supportsAcroForms());
        assertFalse(licence.supportsDocumentEditing());
        assertFalse(licence.supportsDigitalSignatures());
        assertFalse(licence.supportsTextSelection());
        assertFalse(licence.supportsIndexedFts());
        assertFalse(licence.supportsPdfCreation());
        PdfConfiguration configuration = new PdfConfiguration.Builder().build();
        assertFalse(licence.canEditAnnotations(configuration));
        assertFalse(licence.canEditAnnotationType(configuration, AnnotationType.INK));
        assertFalse(licence.canUseAnnotationTool(configuration, AnnotationTool.NOTE));

        // Form editing is no licence matter: the document's permissions and the configuration decide.
        PdfDocument document = PdfDocument.openDocument(context,
            Uri.fromFile(TestPdfs.write(folder.newFile("form.pdf"), TestPdfs.formPdf())));
        // With a default configuration form editing is allowed on the test form; disabling it in
        // the configuration turns the answer to no.
        assertTrue(licence.canEditForms(configuration, document));
        assertFalse(licence.canEditForms(new PdfConfiguration.Builder().disableFormEditing().build(), document));
    }

    @Test
    public void serviceLocatorKeepsOnePageCacheUntilReset() {
        ServiceLocator.setAppContext(context);
        PageCache pageCache = ServiceLocator.getPageCache();
        assertSame(pageCache, ServiceLocator.getPageCache());

        // reset drops the cached page cache and the app context, so the next getPageCache builds a
        // new one.
        ServiceLocator.reset();

        assertNotSame(pageCache, ServiceLocator.getPageCache());
        assertNull(ServiceLocator.getAppContext());
    }
}
