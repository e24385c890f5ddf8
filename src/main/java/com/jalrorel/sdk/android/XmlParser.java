package com.jalrorel.sdk.android;

import com.android.org.kxml2.io.KXmlParser;

/** The SDK's pull parser: the kXML parser the platform ships. */
public class XmlParser extends KXmlParser {
}
