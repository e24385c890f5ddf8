package com.jalrorel.sdk.android;

import org.kxml2.io.KXmlParser;

/** The SDK's pull parser: the kXML parser. */
public class XmlParser extends KXmlParser {
}
