/*
 * Static helpers for the VAST parser: a lazily created shared XPath evaluator, attribute and
 * child-element readers with fallbacks, and a single-use iterator adapter that lets NodeLists
 * drive for-each loops. Evaluation errors are logged and returned as null, which the iterator
 * treats as an empty list.
 */
package com.brarevio.internal.vast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML processing utilities.
 */
class Xml {

    private static final String TAG = Xml.class.getSimpleName();

    /**
     * Created on first use and reused by every query afterwards.
     */
    private static XPath _xpath;

    @NonNull
    public static XPath xpath() {
        if (_xpath == null) {
            XPathFactory factory = XPathFactory.newInstance();
            try {
                // Reduces vulnerability by disallowing the use of some constructs
                // that can be exploited by maliciously-crafted XPath expressions.
                factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                // This should disallow usage of extension functions.
            } catch (XPathFactoryConfigurationException e) {
                // If secure processing cannot be enabled, the failure is only logged and an
                // evaluator is still built.
                Log.wtf(TAG, e);
            }
            _xpath = factory.newXPath();
        }
        return _xpath;
    }

    @Nullable
    static Object xpath(String query, Object context, QName type) {
        try {
            return xpath().evaluate(query, context, type);
        } catch (Exception e) {
            Log.w(TAG, "Unable to evaluate xpath (" + query + ")", e);
            return null;
        }
    }

    static String getAttribute(Node node, String name, String fallback) {
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null) {
            Node attr = attributes.getNamedItem(name);
            if (attr != null) {
                // Attribute text is trimmed, so " 5 " is read as "5".
                return attr.getTextContent().trim();
            }
        }
        return fallback;
    }

    /**
     * A missing, empty or non-numeric attribute yields the fallback. For example, sequence="2"
     * gives 2, while sequence="x" gives the fallback.
     */
    static int getAttribute(Node node, String name, int fallback) {
        String value = getAttribute(node, name, "");
        if (!value.isEmpty()) {
            try {
                return Integer.parseInt(value, 10);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    @NonNull
    public static NodeIterator iterator(@Nullable final NodeList list) {
        return new NodeIterator() {
            private int _index = 0;
            // The length is fixed when the iterator is built. A null list counts as zero nodes, so
            // next is never reached for it in a loop.
            private int _count = list != null ? list.getLength() : 0;

            @Override
            public boolean hasNext() {
                return _index < _count;
            }

            @Override
            public Node next() {
                return list.item(_index++);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            @Override
            public Iterator<Node> iterator() {
                // Returns itself, so it can drive only one for-each loop; once next has been
                // called, asking for it again throws.
                if (_index > 0) {
                    throw new IllegalStateException("NodeIterator can only be used once");
                }
                return this;
            }
        };
    }

    @Nullable
    public static Node getChildByName(@NonNull final Node self, @NonNull final String name) {
        // Only direct element children are checked, with an exact tag-name match; the first match
        // wins.
        for (final Node node : iterator(self.getChildNodes())) {
            if (node.getNodeType() == Node.ELEMENT_NODE && ((Element)node).getTagName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    public static String getChildValue(@NonNull final Node self, @NonNull final String name,
            @Nullable final String fallback) {
        Node node = getChildByName(self, name);
        return node != null ? node.getTextContent().trim() : fallback;
    }

    public interface NodeIterator extends Iterator<Node>, Iterable<Node> {}
}
