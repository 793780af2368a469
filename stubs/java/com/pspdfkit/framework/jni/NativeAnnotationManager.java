package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.framework.AnnotationPropertyMap;
import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.FbsBuilder;
import com.pspdfkit.framework.PathFbsWriter;
import com.pspdfkit.framework.RectFbsWriter;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.util.DateConverter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native engine's annotation manager of a document. It hands on to PDFBox: the
 * annotations are those of each page's /Annots array; their properties go to and come from the
 * library as a FlatBuffer of {@link FbsAnnotationProperties}, read from and written to the
 * annotation dictionary (PDF 32000-1, 12.5); after a change the appearance stream is made again
 * by PDFBox. Every call holds the document's lock.
 */
public final class NativeAnnotationManager {
    private static final Pattern TEXT_SIZE = Pattern.compile("([0-9.]+)\\s+Tf");
    /** The text colour of a default appearance (/DA): gray, RGB or CMYK components and their operator. */
    private static final Pattern TEXT_COLOR = Pattern.compile("((?:[0-9.]+\\s+){1,4})(?:rg|g|k)\\b");
    private static final String[] LINE_ENDINGS = {"None", "Square", "Circle", "Diamond", "OpenArrow", "ClosedArrow", "Butt",
        "ROpenArrow", "RClosedArrow", "Slash"};

    @NonNull private final NativeDocument document;
    /** One handle per annotation dictionary, so that the same annotation keeps its handle. */
    @NonNull private final Map<COSDictionary, NativeAnnotation> handles = new IdentityHashMap<>();
    /** The next object number for annotations that have none in the file yet. */
    private int nextObjectNumber = -1;

    NativeAnnotationManager(@NonNull NativeDocument document) {
        this.document = document;
    }

    /** The annotations of the page, in the order of its /Annots array; popups are left out. */
    @NonNull
    public List<NativeAnnotation> getAnnotations(int pageIndex) {
        synchronized (document) {
            NativePage page = document.getPage(pageIndex);
            List<NativeAnnotation> annotations = new ArrayList<>();
            COSArray annots = page.document.getPage(page.localPageIndex).getCOSObject().getCOSArray(COSName.ANNOTS);
            if (annots == null) {
                return annotations;
            }
            for (int i = 0; i < annots.size(); i++) {
                COSBase entry = annots.get(i);
                COSBase object = entry instanceof COSObject ? ((COSObject) entry).getObject() : entry;
                if (!(object instanceof COSDictionary)) {
                    continue;
                }
                COSDictionary dictionary = (COSDictionary) object;
                NativeAnnotation handle = handles.get(dictionary);
                if (handle == null) {
                    NativeAnnotationType type = typeOf(dictionary.getNameAsString(COSName.SUBTYPE));
                    if (type == NativeAnnotationType.POPUP) {
                        continue;
                    }
                    int objectNumber = entry instanceof COSObject ? (int) ((COSObject) entry).getObjectNumber() : newObjectNumber();
                    try {
                        handle = new NativeAnnotation(type, PDAnnotation.createAnnotation(dictionary), pageIndex, objectNumber);
                    } catch (IOException e) {
                        continue;
                    }
                    handles.put(dictionary, handle);
                }
                annotations.add(handle);
            }
            return annotations;
        }
    }

    /** The annotation of the field's widget, from the page whose /Annots hold it; null if no page does. */
    @Nullable
    public NativeAnnotation getWidgetAnnotation(@NonNull NativeFormField field, int widgetIndex) {
        synchronized (document) {
            COSDictionary widget = field.widgets.get(widgetIndex);
            for (int pageIndex = 0; pageIndex < document.getPageCount(); pageIndex++) {
                for (NativeAnnotation annotation : getAnnotations(pageIndex)) {
                    if (annotation.annotation.getCOSObject() == widget) {
                        return annotation;
                    }
                }
            }
            return null;
        }
    }

    private int newObjectNumber() {
        if (nextObjectNumber < 0) {
            long highest = 0;
            for (PDDocument pdDocument : document.documents) {
                highest = Math.max(highest, pdDocument.getDocument().getHighestXRefObjectNumber());
            }
            nextObjectNumber = (int) highest + 1;
        }
        return nextObjectNumber++;
    }

    @NonNull
    private static NativeAnnotationType typeOf(@Nullable String subtype) {
        for (NativeAnnotationType type : NativeAnnotationType.values()) {
            if (type.pdfSubtype != null && type.pdfSubtype.equals(subtype)) {
                return type;
            }
        }
        return NativeAnnotationType.NONE;
    }

    /** A new annotation of the type on the page, with an empty rect and no other properties. */
    @NonNull
    public NativeAnnotation createAnnotation(int pageIndex, @NonNull NativeAnnotationType type) throws IOException {
        synchronized (document) {
            NativePage page = document.getPage(pageIndex);
            COSDictionary dictionary = new COSDictionary();
            dictionary.setItem(COSName.TYPE, COSName.ANNOT);
            dictionary.setName(COSName.SUBTYPE, type.pdfSubtype);
            PDAnnotation annotation = PDAnnotation.createAnnotation(dictionary);
            annotation.setRectangle(new PDRectangle());
            PDPage pdPage = page.document.getPage(page.localPageIndex);
            annotation.setPage(pdPage);
            List<PDAnnotation> annotations = new ArrayList<>(pdPage.getAnnotations());
            annotations.add(annotation);
            pdPage.setAnnotations(annotations);
            NativeAnnotation handle = new NativeAnnotation(type, annotation, pageIndex, newObjectNumber());
            handles.put(dictionary, handle);
            markModified(page);
            return handle;
        }
    }

    /** Takes the annotation off its page. */
    public void removeAnnotation(@NonNull NativeAnnotation annotation) throws IOException {
        synchronized (document) {
            NativePage page = document.getPage(annotation.pageIndex);
            PDPage pdPage = page.document.getPage(page.localPageIndex);
            List<PDAnnotation> annotations = new ArrayList<>();
            for (PDAnnotation current : pdPage.getAnnotations()) {
                if (current.getCOSObject() != annotation.annotation.getCOSObject()) {
                    annotations.add(current);
                }
            }
            pdPage.setAnnotations(annotations);
            handles.remove(annotation.annotation.getCOSObject());
            markModified(page);
        }
    }

    private void markModified(@NonNull NativePage page) {
        document.markModified(document.documents.indexOf(page.document));
    }

    /** The annotation's properties as a finished FlatBuffer. */
    @NonNull
    public byte[] getProperties(@NonNull NativeAnnotation annotation) {
        synchronized (document) {
            COSDictionary d = annotation.annotation.getCOSObject();
            FbsBuilder builder = new FbsBuilder((byte) 0);
            builder.forceDefaults = true;
            int name = string(builder, d.getString(COSName.NM));
            int contents = string(builder, d.getString(COSName.CONTENTS));
            int subject = string(builder, d.getString(COSName.SUBJ));
            int creator = string(builder, d.getString(COSName.T));
            int icon = string(builder, d.getNameAsString(COSName.NAME));
            COSDictionary borderStyle = d.getCOSDictionary(COSName.BS);
            COSArray dashes = borderStyle == null ? null : borderStyle.getCOSArray(COSName.D);
            int dashArray = 0;
            if (dashes != null) {
                int[] values = new int[dashes.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = (int) number(dashes, i);
                }
                dashArray = FbsAnnotationProperties.createIntVector(builder, values);
            }
            int lines = inkLines(builder, d.getCOSArray(COSName.INKLIST));
            COSArray endings = d.getCOSArray(COSName.LE);
            String lineEnding = d.getNameAsString(COSName.LE);
            int lineEnds = 0;
            if (endings != null || lineEnding != null) {
                short[] values = endings == null ? new short[] {lineEnd(lineEnding)} : new short[endings.size()];
                for (int i = 0; endings != null && i < values.length; i++) {
                    values[i] = lineEnd(((COSName) endings.getObject(i)).getName());
                }
                lineEnds = FbsAnnotationProperties.createLineEndTypesVector(builder, values);
            }
            COSArray coordinates = d.getCOSArray(COSName.L) != null ? d.getCOSArray(COSName.L) : d.getCOSArray(COSName.VERTICES);
            int points = coordinates == null ? 0 : points(builder, coordinates);
            int rects = rects(builder, d.getCOSArray(COSName.QUADPOINTS));

            FbsAnnotationProperties.start(builder);
            if (name != 0) FbsAnnotationProperties.addStringKey2(builder, name);
            if (contents != 0) FbsAnnotationProperties.addStringKey3(builder, contents);
            if (subject != 0) FbsAnnotationProperties.addStringKey4(builder, subject);
            if (creator != 0) FbsAnnotationProperties.addStringKey5(builder, creator);
            if (icon != 0) FbsAnnotationProperties.addStringKey1001(builder, icon);
            if (dashArray != 0) FbsAnnotationProperties.addListKey15(builder, dashArray);
            if (lines != 0) FbsAnnotationProperties.addListKey100(builder, lines);
            if (lineEnds != 0) FbsAnnotationProperties.addListKey102(builder, lineEnds);
            if (points != 0) FbsAnnotationProperties.addListKey103(builder, points);
            if (rects != 0) FbsAnnotationProperties.addListKey5000(builder, rects);
            Date created = date(d.getString(COSName.CREATION_DATE));
            if (created != null) FbsAnnotationProperties.addDateKey7(builder, FlatbufferConverters.toFbsDateOffset(created, builder));
            Date modified = date(d.getString(COSName.M));
            if (modified != null) FbsAnnotationProperties.addDateKey8(builder, FlatbufferConverters.toFbsDateOffset(modified, builder));
            PDRectangle box = annotation.annotation.getRectangle();
            if (box != null) {
                FbsAnnotationProperties.addRect(builder, RectFbsWriter.createRect(builder, box.getLowerLeftX(), box.getLowerLeftY(),
                    box.getUpperRightX(), box.getUpperRightY()));
            }
            // A free text's colour is the colour of its text, in /DA; /C would fill its box.
            String appearance = d.getString(COSName.DA);
            Matcher textColor = TEXT_COLOR.matcher(appearance == null ? "" : appearance);
            boolean freeText = annotation.getAnnotationType() == NativeAnnotationType.FREETEXT;
            Integer color = color(freeText && textColor.find() ? components(textColor.group(1)) : d.getCOSArray(COSName.C),
                d.getFloat(COSName.CA, 1f));
            if (color != null) FbsAnnotationProperties.addColorKey10(builder, FlatbufferConverters.toFbsColorOffset(color, builder));
            Integer fillColor = color(d.getCOSArray(COSName.IC), d.getFloat(COSName.CA, 1f));
            if (fillColor != null) FbsAnnotationProperties.addColorKey11(builder, FlatbufferConverters.toFbsColorOffset(fillColor, builder));
            if (borderStyle != null && borderStyle.containsKey(COSName.W)) {
                FbsAnnotationProperties.addFloatKey12(builder, borderStyle.getFloat(COSName.W));
            }
            if (borderStyle != null && borderStyle.containsKey(COSName.S)) {
                BorderStyle style = "D".equals(borderStyle.getNameAsString(COSName.S)) ? BorderStyle.DASHED : BorderStyle.SOLID;
                FbsAnnotationProperties.addBorderStyle(builder, (short) style.ordinal());
            }
            // The PDF flag of bit n is AnnotationFlags' constant n - 1, so the bits stay as they are.
            FbsAnnotationProperties.addEnumSet(builder, d.getInt(COSName.F, 0));
            Matcher textSize = TEXT_SIZE.matcher(appearance == null ? "" : appearance);
            if (textSize.find()) {
                FbsAnnotationProperties.addFloatKey1002(builder, Float.parseFloat(textSize.group(1)));
            }
            int root = FbsAnnotationProperties.end(builder);
            builder.prep(builder.minAlign, 4);
            builder.addOffset(root);
            byte[] bytes = new byte[builder.buffer.capacity() - builder.space];
            ((Buffer) builder.buffer).position(builder.space);
            builder.buffer.get(bytes);
            return bytes;
        }
    }

    private static int string(@NonNull FbsBuilder builder, @Nullable String value) {
        return value == null ? 0 : builder.createString(value);
    }

    private static float number(@NonNull COSArray array, int index) {
        COSBase value = array.getObject(index);
        return value instanceof COSNumber ? ((COSNumber) value).floatValue() : 0;
    }

    private static short lineEnd(@Nullable String name) {
        for (short i = 0; i < LINE_ENDINGS.length; i++) {
            if (LINE_ENDINGS[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    @Nullable
    private static Date date(@Nullable String pdfDate) {
        Calendar calendar = pdfDate == null ? null : DateConverter.toCalendar(pdfDate);
        return calendar == null ? null : calendar.getTime();
    }

    /** An ARGB colour from the components of a PDF colour (gray, RGB or CMYK) and its opacity. */
    @Nullable
    private static Integer color(@Nullable COSArray components, float opacity) {
        if (components == null || components.size() == 0) {
            return null;
        }
        float r, g, b;
        if (components.size() == 1) {
            r = g = b = number(components, 0);
        } else if (components.size() == 3) {
            r = number(components, 0);
            g = number(components, 1);
            b = number(components, 2);
        } else {
            float k = number(components, 3);
            r = (1 - number(components, 0)) * (1 - k);
            g = (1 - number(components, 1)) * (1 - k);
            b = (1 - number(components, 2)) * (1 - k);
        }
        return Color.argb(Math.round(opacity * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
    }

    private static int points(@NonNull FbsBuilder builder, @NonNull COSArray coordinates) {
        int count = coordinates.size() / 2;
        FbsAnnotationProperties.startPointsVector(builder, count);
        for (int i = count - 1; i >= 0; i--) {
            builder.prep(4, 8);
            builder.putFloat(number(coordinates, 2 * i + 1));
            builder.putFloat(number(coordinates, 2 * i));
        }
        return builder.endVector();
    }

    private static int inkLines(@NonNull FbsBuilder builder, @Nullable COSArray inkList) {
        if (inkList == null) {
            return 0;
        }
        int[] paths = new int[inkList.size()];
        for (int i = 0; i < paths.length; i++) {
            COSBase path = inkList.getObject(i);
            COSArray coordinates = path instanceof COSArray ? (COSArray) path : new COSArray();
            int count = coordinates.size() / 2;
            PathFbsWriter.startPointsVector(builder, count);
            for (int j = count - 1; j >= 0; j--) {
                builder.prep(4, 12);
                builder.putFloat(0f);
                builder.putFloat(number(coordinates, 2 * j + 1));
                builder.putFloat(number(coordinates, 2 * j));
            }
            int points = builder.endVector();
            PathFbsWriter.startPath(builder);
            PathFbsWriter.addPoints(builder, points);
            paths[i] = PathFbsWriter.endPath(builder);
        }
        return FbsAnnotationProperties.createPathsVector(builder, paths);
    }

    /** The rects around each quadrilateral of /QuadPoints. */
    private static int rects(@NonNull FbsBuilder builder, @Nullable COSArray quadPoints) {
        if (quadPoints == null) {
            return 0;
        }
        int count = quadPoints.size() / 8;
        FbsAnnotationProperties.startRectsVector(builder, count);
        for (int i = count - 1; i >= 0; i--) {
            float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = Float.MAX_VALUE, top = -Float.MAX_VALUE;
            for (int j = 0; j < 4; j++) {
                float x = number(quadPoints, 8 * i + 2 * j);
                float y = number(quadPoints, 8 * i + 2 * j + 1);
                left = Math.min(left, x);
                right = Math.max(right, x);
                bottom = Math.min(bottom, y);
                top = Math.max(top, y);
            }
            RectFbsWriter.createRect(builder, left, bottom, right, top);
        }
        return builder.endVector();
    }

    /**
     * Writes the fields of the FlatBuffer into the annotation dictionary, makes its appearance
     * again and returns its rect (top above bottom).
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public RectF setProperties(@NonNull NativeAnnotation annotation, @NonNull byte[] properties) throws IOException {
        synchronized (document) {
            AnnotationPropertyMap values = new AnnotationPropertyMap();
            FbsAnnotationProperties.fromBuffer(ByteBuffer.wrap(properties)).copyTo(values);
            SparseArrayCompat<Object> map = values.properties;
            COSDictionary d = annotation.annotation.getCOSObject();
            for (int i = 0; i < map.size(); i++) {
                int key = map.keyAt(i);
                Object value = map.valueAt(i);
                switch (key) {
                    case 2: d.setString(COSName.NM, (String) value); break;
                    case 3: d.setString(COSName.CONTENTS, (String) value); break;
                    case 4: d.setString(COSName.SUBJ, (String) value); break;
                    case 5: d.setString(COSName.T, (String) value); break;
                    case 1001: d.setName(COSName.NAME, (String) value); break;
                    case 7: d.setString(COSName.CREATION_DATE, pdfDate((Date) value)); break;
                    case 9: {
                        RectF rect = (RectF) value;
                        annotation.annotation.setRectangle(new PDRectangle(rect.left, rect.bottom, rect.width(), rect.top - rect.bottom));
                        break;
                    }
                    case 10: {
                        int color = (Integer) value;
                        if (annotation.getAnnotationType() == NativeAnnotationType.FREETEXT) {
                            d.setString(COSName.DA, appearance(d, null, color));
                        } else {
                            d.setItem(COSName.C, rgb(color));
                        }
                        d.setFloat(COSName.CA, Color.alpha(color) / 255f);
                        break;
                    }
                    case 11: {
                        int color = (Integer) value;
                        if (Color.alpha(color) == 0) {
                            d.removeItem(COSName.IC);
                        } else {
                            d.setItem(COSName.IC, rgb(color));
                        }
                        break;
                    }
                    case 12: borderStyle(d).setFloat(COSName.W, (Float) value); break;
                    case 14: borderStyle(d).setName(COSName.S, value == BorderStyle.DASHED ? "D" : "S"); break;
                    case 15: {
                        COSArray dashes = new COSArray();
                        for (Integer dash : (List<Integer>) value) {
                            dashes.add(COSInteger.get(dash));
                        }
                        borderStyle(d).setItem(COSName.D, dashes);
                        break;
                    }
                    case 16: {
                        int flags = 0;
                        for (AnnotationFlags flag : (EnumSet<AnnotationFlags>) value) {
                            flags |= 1 << flag.ordinal();
                        }
                        d.setInt(COSName.F, flags);
                        break;
                    }
                    case 100: {
                        COSArray inkList = new COSArray();
                        for (List<PointF> line : (List<List<PointF>>) value) {
                            inkList.add(coordinates(line));
                        }
                        d.setItem(COSName.INKLIST, inkList);
                        break;
                    }
                    case 102: {
                        COSArray endings = new COSArray();
                        for (LineEndType end : (List<LineEndType>) value) {
                            endings.add(COSName.getPDFName(LINE_ENDINGS[end.ordinal()]));
                        }
                        d.setItem(COSName.LE, endings);
                        break;
                    }
                    case 103:
                        d.setItem(annotation.getAnnotationType() == NativeAnnotationType.LINE ? COSName.L : COSName.VERTICES,
                            coordinates((List<PointF>) value));
                        break;
                    case 1002: d.setString(COSName.DA, appearance(d, (Float) value, null)); break;
                    case 5000: {
                        COSArray quadPoints = new COSArray();
                        for (RectF rect : (List<RectF>) value) {
                            float[] corners = {rect.left, rect.top, rect.right, rect.top, rect.left, rect.bottom, rect.right, rect.bottom};
                            for (float corner : corners) {
                                quadPoints.add(new COSFloat(corner));
                            }
                        }
                        d.setItem(COSName.QUADPOINTS, quadPoints);
                        break;
                    }
                    default:
                        break;
                }
            }
            d.setString(COSName.M, pdfDate(new Date()));
            NativePage page = document.getPage(annotation.pageIndex);
            if (annotation.annotation instanceof PDAnnotationMarkup) {
                d.removeItem(COSName.AP);
                annotation.annotation.constructAppearances(page.document);
            }
            markModified(page);
            PDRectangle box = annotation.annotation.getRectangle();
            return new RectF(box.getLowerLeftX(), box.getUpperRightY(), box.getUpperRightX(), box.getLowerLeftY());
        }
    }

    @NonNull
    private static COSDictionary borderStyle(@NonNull COSDictionary annotation) {
        COSDictionary borderStyle = annotation.getCOSDictionary(COSName.BS);
        if (borderStyle == null) {
            borderStyle = new COSDictionary();
            annotation.setItem(COSName.BS, borderStyle);
        }
        return borderStyle;
    }

    /**
     * A free text's default appearance (/DA): Helvetica in the text size and colour, each kept
     * from the annotation's /DA unless given.
     */
    @NonNull
    private static String appearance(@NonNull COSDictionary annotation, @Nullable Float size, @Nullable Integer color) {
        String old = annotation.getString(COSName.DA) == null ? "" : annotation.getString(COSName.DA);
        Matcher oldSize = TEXT_SIZE.matcher(old);
        Matcher oldColor = TEXT_COLOR.matcher(old);
        String textSize = size != null ? String.valueOf(size) : oldSize.find() ? oldSize.group(1) : "12";
        String textColor = color != null ? String.format(Locale.US, "%.3f %.3f %.3f rg", Color.red(color) / 255f,
            Color.green(color) / 255f, Color.blue(color) / 255f) : oldColor.find() ? oldColor.group() : "0 g";
        return "/Helv " + textSize + " Tf " + textColor;
    }

    /** The components of a colour written as numbers in a content stream. */
    @NonNull
    private static COSArray components(@NonNull String numbers) {
        COSArray components = new COSArray();
        for (String number : numbers.trim().split("\\s+")) {
            components.add(new COSFloat(Float.parseFloat(number)));
        }
        return components;
    }

    @NonNull
    private static COSArray rgb(int color) {
        COSArray components = new COSArray();
        components.add(new COSFloat(Color.red(color) / 255f));
        components.add(new COSFloat(Color.green(color) / 255f));
        components.add(new COSFloat(Color.blue(color) / 255f));
        return components;
    }

    @NonNull
    private static COSArray coordinates(@NonNull List<PointF> points) {
        COSArray coordinates = new COSArray();
        for (PointF point : points) {
            coordinates.add(new COSFloat(point.x));
            coordinates.add(new COSFloat(point.y));
        }
        return coordinates;
    }

    @NonNull
    private static String pdfDate(@NonNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return DateConverter.toString(calendar);
    }

    /**
     * Renders the annotation's appearance alone, its rect scaled to {@code width} x {@code height}
     * pixels, on a transparent background; the bitmap receives the part that starts at
     * ({@code x}, {@code y}).
     */
    public void renderAnnotation(@NonNull NativeAnnotation annotation, @NonNull Bitmap bitmap, int x, int y, int width, int height) {
        BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        synchronized (document) {
            PDRectangle box = annotation.annotation.getRectangle();
            try (PDDocument single = new PDDocument()) {
                PDPage page = new PDPage(box);
                page.setAnnotations(Collections.singletonList(annotation.annotation));
                single.addPage(page);
                graphics.setBackground(new java.awt.Color(0, 0, 0, 0));
                graphics.translate(-x, -y);
                new PDFRenderer(single).renderPageToGraphics(0, graphics, width / box.getWidth(), height / box.getHeight());
            } catch (IOException e) {
                throw new IllegalStateException("Could not render annotation " + annotation.objectNumber + ".", e);
            } finally {
                graphics.dispose();
            }
        }
        int[] pixels = image.getRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), null, 0, bitmap.getWidth());
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
