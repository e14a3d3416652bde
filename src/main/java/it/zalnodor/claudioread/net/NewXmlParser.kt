/*
 * Each call builds a new factory and returns a new parser from it.
 */
package it.zalnodor.claudioread.net

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

// Creates a namespace-aware pull parser.
fun newXmlParser(): XmlPullParser = XmlPullParserFactory.newInstance().apply {
    // Set on the factory before newPullParser, so the created parser gets this feature.
    isNamespaceAware = true
}.newPullParser()
