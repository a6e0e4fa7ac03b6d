package solberel.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.helpers.DefaultHandler;

import solberel.util.RB;

/**
 * The base of the metadata objects that are bound to an XML document.
 * <p>
 * Each object stands for one element. The element's name comes from the
 * class name less "MetaData", camel case to hyphens, the added acronyms kept
 * whole: with the acronym "JRun", JRunResourcesMetaData is
 * <code>&lt;jrun-resources&gt;</code>. The properties of an object are its
 * String, int, boolean and List fields: each is a child element named after
 * the field (<code>jndiName</code> is <code>&lt;jndi-name&gt;</code>), a List
 * of texts one child element per item, named after the field less its plural
 * "s" (<code>userNames</code> is <code>&lt;user-name&gt;</code>...).
 * A child element whose class is found (XxxMetaData in the parent's package,
 * then in the added package prefixes) becomes a child object, held in the
 * parent's List field named after the child's class (a DataSourceMetaData in
 * <code>dataSourceMetaData</code>). Any other element stays in the document
 * as it is.
 */
public class XMLMetaData {

	private static final String SUFFIX = "MetaData";

	private XMLMetaData parent;
	private Element element;

	// the root's: the document, where it came from, and the naming rules
	private Document document;
	private URL location;
	private List acronyms = new ArrayList();
	private List packagePrefixes = new ArrayList();

	/**
	 * Keeps <code>acronym</code> whole in element names, e.g. "JRun" for
	 * <code>jrun-resources</code>.
	 */
	public void addAcronym(String acronym) {
		acronyms.add(acronym);
	}

	/**
	 * Adds a package where the classes of child elements are looked for
	 * after the parent's own package.
	 */
	public void addPackagePrefix(String packagePrefix) {
		packagePrefixes.add(packagePrefix);
	}

	/**
	 * Reads the document at <code>url</code> into this object and its
	 * children; exportDocument() writes it back there.
	 *
	 * @throws MetaDataException if it cannot be read or a value does not fit
	 */
	public void importXML(URL url) throws MetaDataException {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			InputStream in = url.openStream();
			try {
				document = builder.parse(in, url.toString());
			} finally {
				in.close();
			}
			location = url;
			stripWhitespace(document.getDocumentElement());
			importElement(document.getDocumentElement());
		} catch (Exception e) {
			throw new MetaDataException(e);
		}
	}

	/**
	 * Writes the whole document, with the properties of every object in it,
	 * back to where it was imported from. Called on a child, it writes the
	 * document the child belongs to.
	 *
	 * @throws MetaDataException if it cannot be written
	 */
	public void exportDocument() throws MetaDataException {
		if (parent != null) {
			parent.exportDocument();
			return;
		}
		syncAll();
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			// written here: the JDK's serializer puts the root on the declaration's line
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			OutputStream out = new FileOutputStream(new File(location.toURI()));
			try {
				out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("UTF-8"));
				transformer.transform(new DOMSource(document), new StreamResult(out));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new MetaDataExportIOException(e, location);
		} catch (Exception e) {
			throw new MetaDataException(e);
		}
	}

	/**
	 * Attaches this object to <code>parent</code>: it joins the parent's
	 * List of its kind and its element is appended to the parent's.
	 */
	public void setParent(XMLMetaData parent) {
		attach(parent);
		Element parentElement = parent.getElement();
		if (element == null) {
			element = parentElement.getOwnerDocument().createElement(getElementName(getClass()));
		}
		parentElement.appendChild(element);
		sync();
	}

	/**
	 * Detaches this object from its parent: it leaves the parent's List and
	 * its element leaves the document.
	 */
	public void remove() {
		if (parent == null) {
			return;
		}
		parent.getChildList(getClass()).remove(this);
		if (element.getParentNode() != null) {
			element.getParentNode().removeChild(element);
		}
		parent = null;
	}

	/**
	 * Writes this object's properties into its element.
	 */
	public void sync() {
		if (element == null) {
			return;
		}
		Iterator fields = getFields().iterator();
		while (fields.hasNext()) {
			Field field = (Field) fields.next();
			if (!isProperty(field)) {
				continue;
			}
			String name = getElementName(field);
			List old = new ArrayList();
			for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
					old.add(node);
				}
			}
			Object value = get(field);
			List values = value instanceof List ? (List) value
					: value == null ? Collections.EMPTY_LIST : Collections.singletonList(value);
			Node before = old.isEmpty() ? null : (Node) old.get(0);
			for (Iterator i = values.iterator(); i.hasNext();) {
				Element child = element.getOwnerDocument().createElement(name);
				child.setTextContent(String.valueOf(i.next()));
				element.insertBefore(child, before);
			}
			for (Iterator i = old.iterator(); i.hasNext();) {
				element.removeChild((Node) i.next());
			}
		}
	}

	/**
	 * The element of this object. A root that was not imported gets a new
	 * document with an element named after its class.
	 */
	protected Element getElement() {
		if (element == null && parent == null) {
			try {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			} catch (ParserConfigurationException e) {
				throw new IllegalStateException(e);
			}
			element = document.createElement(getElementName(getClass()));
			document.appendChild(element);
		}
		return element;
	}

	private XMLMetaData getRoot() {
		return parent == null ? this : parent.getRoot();
	}

	private void attach(XMLMetaData parent) {
		this.parent = parent;
		List list = parent.getChildList(getClass());
		if (!list.contains(this)) {
			list.add(this);
		}
	}

	private void importElement(Element el) throws Exception {
		element = el;
		List fields = getFields();
		for (Iterator i = fields.iterator(); i.hasNext();) {
			Field field = (Field) i.next();
			if (field.getType() == List.class && get(field) == null) {
				field.set(this, new ArrayList());
			}
		}
		for (Node node = el.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element)) {
				continue;
			}
			Element child = (Element) node;
			Field field = findProperty(fields, child.getTagName());
			if (field != null) {
				String text = child.getTextContent().trim();
				Class type = field.getType();
				if (type == List.class) {
					((List) get(field)).add(text);
				} else if (type == int.class) {
					field.setInt(this, Integer.parseInt(text));
				} else if (type == boolean.class) {
					field.setBoolean(this, Boolean.valueOf(text).booleanValue());
				} else {
					field.set(this, text);
				}
				continue;
			}
			Class cls = findClass(child.getTagName());
			if (cls != null) {
				Constructor constructor = cls.getDeclaredConstructor();
				constructor.setAccessible(true);
				XMLMetaData md = (XMLMetaData) constructor.newInstance();
				md.attach(this);
				md.importElement(child);
			}
		}
	}

	private void syncAll() {
		sync();
		Iterator fields = getFields().iterator();
		while (fields.hasNext()) {
			Field field = (Field) fields.next();
			if (field.getType() == List.class && !isProperty(field) && get(field) != null) {
				for (Iterator i = ((List) get(field)).iterator(); i.hasNext();) {
					((XMLMetaData) i.next()).syncAll();
				}
			}
		}
	}

	// the fields of the subclasses, the superclass's first
	private List getFields() {
		List fields = new ArrayList();
		for (Class c = getClass(); c != XMLMetaData.class; c = c.getSuperclass()) {
			List declared = new ArrayList();
			Field[] all = c.getDeclaredFields();
			for (int i = 0; i < all.length; i++) {
				if (!Modifier.isStatic(all[i].getModifiers()) && !all[i].isSynthetic()) {
					all[i].setAccessible(true);
					declared.add(all[i]);
				}
			}
			fields.addAll(0, declared);
		}
		return fields;
	}

	// a property is a String, int, boolean, or a List that does not hold children
	private static boolean isProperty(Field field) {
		Class type = field.getType();
		return type == String.class || type == int.class || type == boolean.class
				|| (type == List.class && !field.getName().endsWith(SUFFIX));
	}

	private Field findProperty(List fields, String elementName) {
		for (Iterator i = fields.iterator(); i.hasNext();) {
			Field field = (Field) i.next();
			if (isProperty(field) && getElementName(field).equals(elementName)) {
				return field;
			}
		}
		return null;
	}

	private Object get(Field field) {
		try {
			return field.get(this);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	// the List field that holds the children of class cls: its name, decapitalised
	private List getChildList(Class cls) {
		String name = cls.getSimpleName();
		name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
		Iterator fields = getFields().iterator();
		while (fields.hasNext()) {
			Field field = (Field) fields.next();
			if (field.getName().equals(name) && field.getType() == List.class) {
				List list = (List) get(field);
				if (list == null) {
					list = new ArrayList();
					try {
						field.set(this, list);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
				return list;
			}
		}
		throw new IllegalArgumentException(RB.getString(this, "XMLMetaData.noList",
				getClass().getName(), name, cls.getName()));
	}

	// XxxMetaData for <xxx> in this object's package, then in the root's prefixes
	private Class findClass(String elementName) {
		List acronyms = getRoot().acronyms;
		StringBuffer name = new StringBuffer();
		String[] words = elementName.split("-");
		for (int i = 0; i < words.length; i++) {
			String word = words[i];
			for (Iterator a = acronyms.iterator(); a.hasNext();) {
				String acronym = (String) a.next();
				if (acronym.equalsIgnoreCase(word)) {
					word = acronym;
				}
			}
			if (word.length() > 0) {
				name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
			}
		}
		name.append(SUFFIX);
		List packages = new ArrayList();
		packages.add(getClass().getPackageName());
		packages.addAll(getRoot().packagePrefixes);
		for (Iterator i = packages.iterator(); i.hasNext();) {
			try {
				Class cls = Class.forName(i.next() + "." + name, true, getClass().getClassLoader());
				if (XMLMetaData.class.isAssignableFrom(cls)) {
					return cls;
				}
			} catch (ClassNotFoundException e) {
				// not a child object here
			}
		}
		return null;
	}

	private String getElementName(Class cls) {
		String name = cls.getSimpleName();
		if (name.endsWith(SUFFIX)) {
			name = name.substring(0, name.length() - SUFFIX.length());
		}
		return toElementName(name);
	}

	private String getElementName(Field field) {
		String name = field.getName();
		if (field.getType() == List.class && name.endsWith("s")) {
			name = name.substring(0, name.length() - 1);
		}
		return toElementName(name);
	}

	// camel case to lower case words joined by hyphens; acronyms and capital runs stay one word
	private String toElementName(String name) {
		List acronyms = getRoot().acronyms;
		StringBuffer result = new StringBuffer();
		int n = name.length();
		int i = 0;
		while (i < n) {
			int end = -1;
			for (Iterator a = acronyms.iterator(); a.hasNext();) {
				String acronym = (String) a.next();
				int after = i + acronym.length();
				if (name.startsWith(acronym, i) && (after == n || !Character.isLowerCase(name.charAt(after)))) {
					end = after;
				}
			}
			if (end < 0) {
				end = i + 1;
				if (Character.isUpperCase(name.charAt(i))) {
					while (end < n && Character.isUpperCase(name.charAt(end))) {
						end++;
					}
					if (end - i > 1 && end < n && Character.isLowerCase(name.charAt(end))) {
						end--;
					}
				}
				while (end < n && !Character.isUpperCase(name.charAt(end))) {
					end++;
				}
			}
			if (result.length() > 0) {
				result.append('-');
			}
			result.append(name.substring(i, end).toLowerCase());
			i = end;
		}
		return result.toString();
	}

	// drops the indentation (texts are read trimmed); export indents anew
	private static void stripWhitespace(Element el) {
		Node next;
		for (Node node = el.getFirstChild(); node != null; node = next) {
			next = node.getNextSibling();
			if (node instanceof Element) {
				stripWhitespace((Element) node);
			} else if (node instanceof Text && node.getNodeValue().trim().length() == 0) {
				el.removeChild(node);
			}
		}
	}

}
