/*
 * Turns EPUB chapter bytes into a full XHTML page for the reader. loadChapter writes a head with
 * the language, the escaped title and fixed stylesheet and script links, and createDivUsingSpanner
 * reduces the body to text that keeps paragraph and image markers. setPath writes the book's image
 * resources to disk and records them in imagePaths; checkForImg uses that list to point each img
 * src at a written file, so images resolve only if setPath runs before chapters load. lang, title
 * and path are static, so all instances share the values from the latest constructor and setPath
 * call.
 */
package dk.norvovia.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Resources;
import nl.siegmann.epublib.service.MediatypeService;

public class EpubBookManager{

    private static String lang;
    private static String title;
    private static String path;
    private static final String xhtmlHeader1 = "\n<?xml version=\"1.0\" encoding=\"utf-8\"?><!DOCTYPE html>\n" +
                                                "<html lang=\"";
    private static final String xhtmlHeader2 = "\" xmlns=\"http://www.w3.org/1999/xhtml\">\n";
    private static final String xhtmlheadContent  ="\n" +
            "<link rel=\"stylesheet\" href=\"vistyles.css\" type=\"text/css\"/>\n" +
            "<script src=\"jquery-1.9.0.min.js\"></script>\n"+
            "<script type=\"text/javascript\" charset=\"utf-8\" src=\"script/jquery.tmpl.js\"></script>\n" +
            "<script type=\"text/javascript\" src=\"ePubScript.js\"></script>" +
            "<script src=\"Hyphenator.js\" type=\"text/javascript\"></script>" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\">" +
            "<meta http-equiv=\"Content-Type\" content=\"application/xhtml+xml\" charset=\"utf-8\"/>";

    /**
     * Matches a protected image tag from "start000" to the first following "/>": group 1 is the
     * text before src, group 2 the src value in single or double quotes, and group 3 the rest.
     * DOTALL lets a tag span lines.
     */
    private static final Pattern IMG_PATTERN = Pattern.compile(
            "start000(\\s+.*?)(?:src\\s*=\\s*(?:'|\")(.*?)(?:'|\"))(.*?)/>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * Finds a class attribute inside one of the image tag's groups so it can be replaced.
     */
    private static final Pattern CLASS_PATTERN = Pattern.compile(
            "class\\s*=\\s*(?:'|\")(.*?)(?:'|\")", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * Filled by getImages; checkForImg matches these files by the end of their path.
     */
    private ArrayList<File> imagePaths = new ArrayList<File>();
    public void setPath(String p, Resources resources) {

        path = p;

        getImages(path, resources);
    }

    public EpubBookManager(String[] args){

        // args needs at least two entries, language then title; the assignment overwrites the
        // static values for every instance.
        lang    = args[0];
        title   = args[1];
    }

    /**
     * Wraps the contents within the standard head and body elements.
     *
     * @param data
     * File contents as a byte-array
     * @return
     * String containing the entire 'converted' chapter
     */

    public String loadChapter(byte[] data){

        String contents = xhtmlHeader1 + lang + xhtmlHeader2;

        try {
            contents += "<head>\n<title>"+TextUtils.htmlEncode(title)+"</title>\n";
            contents += xhtmlheadContent + "\n</head>\n";
            contents +="<body class=\"vistyles\">";
            // new String(data) decodes the bytes with the platform default charset.
            contents += createDivUsingSpanner(new String(data));
        } catch (Exception e){
            // On failure the whole string, header included, is replaced, so the result is just
            // this div and the closing tags added next.
            contents = "<div id=\"vireaderelement\" class=\"bodydivreader\">An error has occured while loading the book. Please try selecting chapters from the table of contents.</div>";
            e.printStackTrace();
        }

        // Appended both on success and after an error.
        contents += "<span id=\"mymarker\"></span>" + "</body>\n</html>";
        return contents;
    }

    public String createDivUsingSpanner(String page){
        try{
            // Protect paragraph-like and image tags from the spanner with text markers.
            page = page.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
            // Each start tag of h1 to h5, p and a becomes "startpend", and each end tag becomes
            // "start/psend", so headings and links all come back as paragraphs. For example <h2
            // class="x">Title</h2> becomes startpendTitlestart/psend and later <p>Title</p>.
            page = page.replaceAll("<( )*h1([^>])*>", "startpend");
            page = page.replaceAll("(<( )*(/)( )*h1( )*>)", "start/psend");
            page = page.replaceAll("<( )*h2([^>])*>", "startpend");
            page = page.replaceAll("(<( )*(/)( )*h2( )*>)", "start/psend");
            page = page.replaceAll("<( )*h3([^>])*>", "startpend");
            page = page.replaceAll("(<( )*(/)( )*h3( )*>)", "start/psend");
            page = page.replaceAll("<( )*h4([^>])*>", "startpend");
            page = page.replaceAll("(<( )*(/)( )*h4( )*>)", "start/psend");
            page = page.replaceAll("<( )*h5([^>])*>", "startpend");
            page = page.replaceAll("(<( )*(/)( )*h5( )*>)", "start/psend");
            page = page.replaceAll("<( )*p([^>])*>", "startpend");
            page = page.replaceAll("(<( )*(/)( )*p( )*>)", "start/psend");
            page = page.replaceAll("<( )*a([^>])*>", "startpend");
            page = page.replaceAll("(<( )*(/)( )*a( )*>)", "start/psend");
            // Only "<img" is replaced, so the tag's attributes and "/>" stay in the text for
            // IMG_PATTERN.
            page = page.replaceAll("(<( )*img)", "start000");

            HtmlSpanner hs = new HtmlSpanner();
            // The spanner reduces the page to plain text. The markers survive because they are
            // ordinary words. The text's own '&' and '<' (decoded from entities) are escaped again,
            // so they show as text and make no markup.
            page = hs.fromHtml(page).toString().replace("&", "&amp;").replace("<", "&lt;");

            // Runs after escaping, so the img tags written here and the paragraph tags restored
            // next are the only raw '<' in the output.
            page = checkForImg(page,path);

            page = page.replaceAll("startpend", "<p>");
            page = page.replaceAll("start/psend", "</p>");

            // taking care of some whitespaces
            page = page.replaceAll("(\r)( )+(\r)", " ");
            // These turn spaces or tabs lying between carriage returns and tabs into a single
            // space; text broken by '\n' alone is not touched.
            page = page.replaceAll("(\t)( )+(\t)", " ");
            page = page.replaceAll("(\t)( )+(\r)", " ");
            page = page.replaceAll("(\r)( )+(\t)", " ");
            page = page.replaceAll("(\r)(\t)+(\r)", " ");
            page = page.replaceAll("(\r)(\t)+", " ");

        } catch (Exception e){
            e.printStackTrace();
        }
        page = "<div id=\"vireaderelement\" class=\"bodydivreader\">" + page + "</div>";
        return page;
    }

    /**
     * Weaves images into presentation.
     *
     * @param text
     * @param newPath
     * @return
     */

    private String checkForImg(String text, String newPath){

        StringBuilder sb = new StringBuilder();

        Matcher m = IMG_PATTERN.matcher(text);
        int start = 0;
        while(m.find()) {

            // The text between the end of the previous match and this one is copied unchanged.
            int end = m.start();
            // The src value as IMG_PATTERN found it, in either quotes and with any spaces around '='.
            String src = m.group(2);

            String imgName;
            // Only the last path segment, with its leading '/', is kept: "../images/cover.jpg" and
            // "cover.jpg" both give "/cover.jpg", so a suffix check does not also match
            // "mycover.jpg".
            if(src.lastIndexOf("/") != -1) {
                imgName = src.substring(src.lastIndexOf("/"),src.length());
            } else {
                imgName = "/" + src;
            }
            sb.append(text.substring(start, end));
            sb.append("<img");
            // IMG_PATTERN has three groups: groups 1 and 3 are copied with any class attribute
            // replaced, and group 2 is replaced by src attributes.
            for (int i = 1; i < m.groupCount() + 1; i++) {
                if (i == 2) {
                    for (final File f : imagePaths){
                        // Each recorded file ending in the name adds its own src, so two images
                        // with the same name in different folders give two src attributes, and no
                        // match gives a tag with no src.
                        if (f.getAbsolutePath().endsWith(imgName)) {
                            sb.append(" src=\"" + f.getAbsolutePath() + "\"");
                        }
                    }
                } else {
                    Matcher mc = CLASS_PATTERN.matcher(m.group(i));

                    if (mc.find()) {
                        // Only the first class attribute in the group is replaced; the text around
                        // it is kept.
                        sb.append(m.group(i).substring(0, mc.start()));
                        sb.append(" class=\"IMG_CLASS\"");
                        sb.append(m.group(i).substring(mc.end()));
                    } else {
                        sb.append(m.group(i));
                    }
                }
            }
            // The match took the tag's closing "/>" too.
            sb.append("/>");
            start = m.end();
        }

        // Copies the text after the last match, or all of the text when nothing matched.
        sb.append(text.substring(start, text.length()));
        return sb.toString();
    }

    /**
     * Writes the book's image resources below the given path and
     * records their locations for checkForImg.
     *
     * @param filePath
     */

    private void getImages(String filePath, Resources resources){
        FileOutputStream fos;

        // An IOException while writing one image skips only that image.
        try {
            File file = new File(filePath);

            if (!file.exists()){
                file.mkdirs();
            }

            // A canonical base ending in a separator makes the prefix check below accept only
            // files inside this folder: "/books/a/" is not a prefix of "/books/ab/x.png".
            String basePath = new File(filePath, "").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }

            Collection<Resource> allResources = resources.getAll();
            Resource resource;
            File imageFile;
            Iterator<Resource> iterator = allResources.iterator();
            while (iterator.hasNext()) {
                resource = iterator.next();
                // Media types are compared with == against the MediatypeService constants, and
                // only these four image types are written.
                if ((resource.getMediaType() == MediatypeService.JPG) ||
                        (resource.getMediaType() == MediatypeService.PNG) ||
                        (resource.getMediaType() == MediatypeService.GIF) ||
                        (resource.getMediaType() == MediatypeService.SVG)) {

                    imageFile = new File(filePath, resource.getHref());
                    // An href that resolves outside the folder, such as "../../x.png", is skipped
                    // and is neither recorded nor written.
                    if (!imageFile.getCanonicalPath().startsWith(basePath)) {
                        continue;
                    }
                    // Recorded before writing, so an image whose write fails still stays in the
                    // list.
                    imagePaths.add(imageFile);
                    try {
                        imageFile.getParentFile().mkdirs();
                        imageFile.createNewFile();

                        fos = new FileOutputStream(imageFile);
                        try {
                            fos.write(resource.getData());
                        } finally {
                            // Closes the stream even when write throws.
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from getCanonicalPath lands here and stops all the remaining
            // resources, not just the current one.
            e.printStackTrace();
        }
    }

}
