package com.security.protection.utils;

import android.content.Context;
import android.util.Log;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Reads fileName from internal storage, first copying the asset of that name there when it is
     * not there yet, and returns the entries that apply to the given API level.
     */
    public static List<Vulnerability> loadVulnerabilitiesFromInternalStorage(Context context,
            String fileName, int api) {
        List<Vulnerability> vulnerabilities = new ArrayList<Vulnerability>();
        File file = context.getFileStreamPath(fileName);
        try {
            if (!file.exists()) {
                FileUtils.copyInputStreamToFile(context.getAssets().open(fileName), file);
            }
            NodeList nodes = parse(file).getElementsByTagName("vulnerability");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                Vulnerability vulnerability = new Vulnerability(element.getAttribute("title"),
                        element.getTextContent().trim(),
                        Integer.parseInt(element.getAttribute("minApi")),
                        Integer.parseInt(element.getAttribute("maxApi")));
                if (vulnerability.appliesTo(api)) {
                    vulnerabilities.add(vulnerability);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot read " + fileName, e);
        }
        return vulnerabilities;
    }

    /**
     * The texts of the given tag in a blacklist that the virus definitions update saved in
     * internal storage; none while there is no such file.
     */
    static Set<String> loadBlacklist(Context context, String fileName, String tag) {
        Set<String> entries = new HashSet<String>();
        File file = context.getFileStreamPath(fileName);
        if (file.exists()) {
            try {
                NodeList nodes = parse(file).getElementsByTagName(tag);
                for (int i = 0; i < nodes.getLength(); i++) {
                    entries.add(nodes.item(i).getTextContent().trim());
                }
            } catch (Exception e) {
                Log.e(TAG, "Cannot read " + fileName, e);
            }
        }
        return entries;
    }

    private static Document parse(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }
}
