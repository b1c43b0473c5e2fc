/*
 * Builds a skin model from a pull-parser walk of a skin XML document that has a skin root. The
 * root can hold a head, a keyboards list and a list of shared AssemblyCtrls. Nested ctrl elements
 * become typed control specs, chosen by each element's name attribute, and are attached to their
 * parent panel under the child's tag. Results collect in keyboards, assemblyCtrls and skinInfo,
 * which the public getters expose after parsing. The keyboardId field is shared state: each
 * keyboard sets it, AssemblyCtrls clears it, and resolveStyle reads it to qualify every style name
 * met meanwhile.
 */
package com.tencent.qqpinyin.skin.loader;

import com.tencent.qqpinyin.skin.xml.BaseSkinParser;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.data.api.LayerNode;
import com.tencent.qqpinyin.skin.data.impl.BaseControlData;
import com.tencent.qqpinyin.skin.data.impl.ButtonSpec;
import com.tencent.qqpinyin.skin.data.impl.ControlItemData;
import com.tencent.qqpinyin.skin.data.impl.ControlItemData.RectItem;
import com.tencent.qqpinyin.skin.data.impl.ControlItemData.StateItem;
import com.tencent.qqpinyin.skin.data.impl.ControlItemData.TextRectItem;
import com.tencent.qqpinyin.skin.data.impl.GridPanelSpec;
import com.tencent.qqpinyin.skin.data.impl.IndexedListSpec;
import com.tencent.qqpinyin.skin.data.impl.ItemSpec;
import com.tencent.qqpinyin.skin.data.impl.KeyboardSpec;
import com.tencent.qqpinyin.skin.data.impl.DualLabelSpec;
import com.tencent.qqpinyin.skin.data.impl.PanelSpec;
import com.tencent.qqpinyin.skin.data.impl.SimpleCtrlSpec;
import com.tencent.qqpinyin.skin.data.impl.SingleEntrySpec;
import com.tencent.qqpinyin.skin.data.impl.SkinInfo;
import com.tencent.qqpinyin.skin.data.impl.StaticTextSpec;
import com.tencent.qqpinyin.skin.data.impl.SymbolPanelSpec;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SkinParser extends BaseSkinParser {
	
	/**
	 * Read from the root's name attribute, but no getter exposes it.
	 */
	private String skinName;
	/**
	 * Keyed by each keyboard's getTag(). A repeated keyboard tag is merged into the first entry,
	 * while a keyboard_sym entry replaces any earlier entry with the same tag.
	 */
	private HashMap<String, KeyboardSpec> keyboards = new HashMap<String, KeyboardSpec>();
	/**
	 * Shared panels declared under AssemblyCtrls, keyed by getTag(); a later ctrl with the same
	 * tag replaces the earlier one.
	 */
	private HashMap<String, LayerNode> assemblyCtrls = new HashMap<String, LayerNode>();
	
	/**
	 * Stays null until a head element is met; getHead returns null for a skin without one.
	 */
	private SkinInfo skinInfo;

	public int getKeyboardCount(){
		return keyboards.size();
	}
	
	/**
	 * Returns the parser's own map, so callers see and can change the stored panels.
	 */
	public HashMap<String, LayerNode> getAssemblyCtrls(){
		return assemblyCtrls;
	}
	
	public LayerNode getAssemblyCtrl(String ctrlId){
		return assemblyCtrls.get(ctrlId);
	}

	public SkinInfo getHead() {
		return skinInfo;
	}
	
	public SkinParser(SkinComponents skinDrawable) {
		super(skinDrawable);
	}

	@Override
	protected void parse(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// Every skin document goes through parseSkin, so its root element must be skin or the
		// require call throws.
		parseSkin(parser);
	}

	private void parseSkin(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// The name attribute is looked up with a null namespace here, unlike most ctrl attributes,
		// which use the inherited namespace.
		parser.require(XmlPullParser.START_TAG, namespace, "skin");
		skinName = parser.getAttributeValue(null, "name");
		// Each loop of this kind stops at the first END_TAG at this level, which is the root's own
		// closing tag. Nested elements are consumed by the handlers, and elements that are not
		// recognised are passed to skipElement.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;

			String tagName = parser.getName();
			if ("head".equals(tagName)) {
				// Must be created before parseHead, because parseHeadProperty writes into skinInfo
				// without a null check.
				skinInfo = new SkinInfo();
				parseHead(parser);
			} else if ("keyboards".equals(tagName)) {
				parseKeyboards(parser);
			} else if ("AssemblyCtrls".equals(tagName)) {
				parseAssemblyCtrls(parser);
			} else {
				skipElement(parser);
			}
		}
	}

	// Id of the keyboard currently being parsed; used to qualify style names
	private String keyboardId = null;
	private void parseAssemblyCtrls(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "AssemblyCtrls");
		// Cleared so styles inside shared controls stay unqualified. Without this, they would pick
		// up the id of whichever keyboard was parsed last.
		keyboardId = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;

			String tagName = parser.getName();
			if ("ctrl".equals(tagName)) {
				PanelSpec ctrl = new PanelSpec();
				parseCtrl(parser, ctrl);
				// Registered under the tag after parseCtrl has finished, once readElement has
				// filled in the id and name.
				assemblyCtrls.put(ctrl.getTag(), ctrl);
			} else {
				skipElement(parser);
			}
		}
	}
	
	private void parseKeyboards(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "keyboards");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;

			String tagName = parser.getName();
			if ("keyboard".equals(tagName)) {
				KeyboardSpec node = new KeyboardSpec();
				parseKeyboard(parser, node);
				// A second keyboard with an existing tag does not replace the first. Only its
				// children are copied in, and its own attributes and properties are dropped.
				if(keyboards.containsKey(node.getTag()))
				{
					KeyboardSpec origin = keyboards.get(node.getTag());
					mergeKeyboard(node, origin);
				}	
				else
					keyboards.put(node.getTag(), node);
			} else if ("keyboard_sym".equals(tagName)) {
				KeyboardSpec node = new KeyboardSpec();
				parseKeyboardSym(parser, node);
				// Symbol keyboards use put directly, so a repeat replaces the earlier keyboard
				// instead of merging into it.
				keyboards.put(node.getTag(), node);
			} else {
				skipElement(parser);
			}
		}
	}

	// Copies the children of a repeated keyboard into the one already registered
	private void mergeKeyboard(KeyboardSpec newKeyboard, KeyboardSpec originKeyboard) {
		PanelSpec newKeyboardCtrl = newKeyboard.getData();
		PanelSpec originKeyboardCtrl = originKeyboard.getData();
		HashMap<String, BaseControlData> newChildren = newKeyboardCtrl.getChildren();
		// putAll lets children of the newer definition overwrite children with the same tag in the
		// original panel. Children found only in the original stay.
		originKeyboardCtrl.getChildren().putAll(newChildren);
	}

	private void readKeyboard(XmlPullParser parser, KeyboardSpec keyboard) {
		String name = parser.getAttributeValue(namespace, "name");
		String kind = parser.getAttributeValue(namespace, "keyboardKind");
		String screen = parser.getAttributeValue(namespace, "screenKind");
		String method = parser.getAttributeValue(namespace, "method");
		String ctrlId = parser.getAttributeValue(namespace, "id");
		// The extends attribute is stored as the keyboard's label.
		String label = parser.getAttributeValue(namespace, "extends");

		keyboard.setName(name);
		keyboard.setKind(kind);
		keyboard.setScreen(screen);
		keyboard.setMethod(method);
		keyboard.setCtrlId(ctrlId);
		keyboard.setLabel(label);
	}

	private void parseKeyboard(XmlPullParser parser, KeyboardSpec keyboard)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "keyboard");
		readKeyboard(parser, keyboard);
		// Set after readKeyboard, because getTag() may depend on the attributes just read. Every
		// style resolved inside this keyboard gets this value as a prefix.
		keyboardId = keyboard.getTag();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;

			String tagName = parser.getName();
			if ("ctrl".equals(tagName)) {
				PanelSpec layer = new PanelSpec();
				parseCtrl(parser, layer);
				// The keyboard's data is the PanelSpec built from its ctrl child, which
				// mergeKeyboard later reads through getData.
				keyboard.setData(layer);
			} else if ("property".equals(tagName)) {
				parseProperty(parser, keyboard);
			} else {
				skipElement(parser);
			}
		}
	}

	private void parseKeyboardSym(XmlPullParser parser, KeyboardSpec node)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "keyboard_sym");
		readKeyboard(parser, node);
		keyboardId = node.getTag();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;

			String tagName = parser.getName();
			if ("ctrl".equals(tagName)) {
				// Uses a SymbolPanelSpec for the top panel where parseKeyboard uses a plain
				// PanelSpec. Otherwise the two methods match.
				SymbolPanelSpec layer = new SymbolPanelSpec();
				parseCtrl(parser, layer);
				node.setData(layer);
			} else if ("property".equals(tagName)) {
				parseProperty(parser, node);
			} else {
				skipElement(parser);
			}
		}
	}

	private void readElement(XmlPullParser parser, BaseControlData spec) {
		String ctrlName = parser.getAttributeValue(namespace, "name");
		String ctrlId = parser.getAttributeValue(namespace, "id");
		spec.setCtrlId(ctrlId);
		spec.setCtrlName(ctrlName);
	}

	private void parseProperty(XmlPullParser parser,
			BaseControlData spec) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "property");
		// The property kind is read with a null namespace, but its value attributes use the
		// inherited namespace.
		String property = parser.getAttributeValue(null, "name");
		if ("bounds".equals(property)) {
			String[] bounds = readBounds(parser);
			spec.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
			// A handled property must be an empty element. nextTag moves to its END_TAG and would
			// throw on text or child elements.
			parser.nextTag();
		} else if ("style".equals(property)) {
			String style = parser.getAttributeValue(namespace, "styleName");
			spec.setStyle(resolveStyle(style));
			parser.nextTag();
		}  else {
			skipElement(parser);
		}
		// Checks that every branch leaves the parser on the closing property tag, so the caller's
		// loop resumes at the right depth.
		parser.require(XmlPullParser.END_TAG, namespace, "property");
	}
	
	private String[] readBounds(XmlPullParser parser) {
		String x = parser.getAttributeValue(namespace, "x");
		String y = parser.getAttributeValue(namespace, "y");
		String w = parser.getAttributeValue(namespace, "width");
		String h = parser.getAttributeValue(namespace, "height");
		// Values are passed on as raw strings in x, y, width, height order. Missing attributes
		// come back as null.
		return new String[] { x, y, w, h };
	}
	
	private void parseCtrl(XmlPullParser parser, PanelSpec ctrl)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "ctrl");
		readElement(parser, (BaseControlData) ctrl);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;

			String tagName = parser.getName();
			if ("ctrl".equals(tagName)) {
				// The ctrl element name alone does not pick the spec type; parseCtrlChild decides
				// it from the name attribute.
				parseCtrlChild(parser, ctrl);
			}else if ("property".equals(tagName)) {
				parseProperty(parser, (BaseControlData) ctrl);
			} else {
				skipElement(parser);
			}
		}
	}

	private void parseCtrlChild(XmlPullParser parser, PanelSpec ctrl)
			throws XmlPullParserException, IOException {
		// Despite the variable name, this is the ctrl's name attribute, such as grid or
		// dualTextBtn, not the element name. The parser is still on the child's START_TAG, so each
		// branch can call require on ctrl.
		String tagName = parser.getAttributeValue(namespace, "name");
		if ("normalPanel".equals(tagName)) {
			PanelSpec node = new PanelSpec();
			// Panel kinds recurse through parseCtrl, so panels can nest to any depth. Leaf kinds
			// use parsers that only accept property children.
			parseCtrl(parser, node);
			ctrl.addChild(node.getTag(), node);
		} else if("symbolPanel".equals(tagName)) {
			SymbolPanelSpec node = new SymbolPanelSpec();
			parseCtrl(parser, node);
			ctrl.addChild(node.getTag(), node);
		} else if("toolbar".equals(tagName)) {
			GridPanelSpec node = new GridPanelSpec();
			parseCtrl(parser, node);
			ctrl.addChild(node.getTag(), node);
		} else if("grid".equals(tagName)) {
			ItemSpec node = new ItemSpec();
			// grid and dualGrid share the grid property parser. This works because ButtonSpec is
			// accepted wherever ItemSpec is expected.
			parseGridCtrl(parser, node);
			ctrl.addChild(node.getTag(), node);
		} else if("dualGrid".equals(tagName)) {
			ButtonSpec node = new ButtonSpec();
			parseGridCtrl(parser, node);
			ctrl.addChild(node.getTag(), node);
		} else if("decorateLine".equals(tagName)) {
			SimpleCtrlSpec node = new SimpleCtrlSpec();
			parseCtrlProperties(parser, node);
			ctrl.addChild(node.getTag(), node);
		}else if("singleTextBtn".equals(tagName)) {
			ControlItemData node = new SingleEntrySpec();
			parseButtonCtrl(parser, node);
			ctrl.addChild(node.getTag(), node);
		} else if("dualTextBtn".equals(tagName)){
			DualLabelSpec node = new DualLabelSpec();
			parseButtonCtrl(parser, node);
			ctrl.addChild(node.getTag(), node);
		} else if("multiTextBtn".equals(tagName)) {
			IndexedListSpec node = new IndexedListSpec();
			parseButtonCtrl(parser, node);
			ctrl.addChild(node.getTag(), node);
		}else if("staticText".equals(tagName)){
			StaticTextSpec node = new StaticTextSpec();
			parseCtrlProperties(parser, node);
			ctrl.addChild(node.getTag(), node);
		} else {
			// A ctrl whose name attribute matches none of these kinds is skipped whole and never
			// added to the panel.
			skipElement(parser);
		}
	}

	private void parseCtrlProperties(XmlPullParser parser,
			BaseControlData spec) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "ctrl");
		readElement(parser, spec);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;

			String tagName = parser.getName();
			if ("property".equals(tagName)) {
				parseProperty(parser, spec);
			} else {
				skipElement(parser);
			}
		}
	}

	private void parseButtonCtrl(XmlPullParser parser, ControlItemData node) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "ctrl");
		readElement(parser, (BaseControlData) node);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;

			String tagName = parser.getName();
			if ("property".equals(tagName)) {
				// Button-like controls use the richer button property set instead of
				// parseProperty.
				parseButtonProperty(parser, node);
			} else {
				skipElement(parser);
			}
		}
	    
	}

	private void parseButtonProperty(XmlPullParser parser,
			ControlItemData spec) throws XmlPullParserException,
			IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "property");
		String property = parser.getAttributeValue(namespace, "name");
		String visible = parser.getAttributeValue(namespace, "visible");
		
		// A visible="gone" attribute is checked before the property name. Any property marked this
		// way hides the whole control, and the rest of that property is ignored.
		if("gone".equals(visible))
		{
			spec.setVisible(false);
			parser.nextTag();
		}
		else if ("displayIcon".equals(property)) {
			RectItem rect = new RectItem();
			rect.text = parser.getAttributeValue(namespace, "string");
			String[] bounds = readBounds(parser);
			rect.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
			// Each displayIcon adds another rect item, so a button can hold several icons in
			// document order.
			spec.addRectItem(rect);
			parser.nextTag();
		} else if ("displayText".equals(property)) {
			TextRectItem rect = new TextRectItem();
			rect.text = parser.getAttributeValue(namespace, "string");
			
			String[] bounds = readBounds(parser);
			rect.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
			spec.addTextRect(rect);
			parser.nextTag();
		} else if ("commitText".equals(property)) {
			StateItem item = new StateItem();
			item.text = parser.getAttributeValue(namespace, "string");
			item.stateName = parser.getAttributeValue(namespace, "state");
			// commitText pairs a string with a state name. Each occurrence adds one more state
			// item.
			spec.addStateItem(item);
			parser.nextTag();
		} else if ("bounds".equals(property)) {
			String[] bounds = readBounds(parser);
			spec.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
			parser.nextTag();
		} else if ("style".equals(property)) {
			spec.setStyle(resolveStyle(parser.getAttributeValue(namespace, "styleName")) );
			parser.nextTag();
		} else if("simpleText".equals(property)) {
			TextRectItem rect = new TextRectItem();
			rect.text = parser.getAttributeValue(namespace, "string");
			String[] bounds = readBounds(parser);
			rect.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
			// Unlike displayText, which appends, simpleText sets a single default item, so a later
			// simpleText replaces an earlier one.
			spec.setDefaultItem(rect);
			parser.nextTag();
		} else if("simplemode".equals(property)) {
			String simpleMode = parser.getAttributeValue(namespace, "value");
			// Only the exact value false disables the control. Any other value, or no value,
			// leaves the enabled flag alone.
			if("false".equals(simpleMode))
				spec.setEnabled(false);
			parser.nextTag();
		}  else {
			skipElement(parser);
		}
		parser.require(XmlPullParser.END_TAG, namespace, "property");
	}
	
	private void parseGridCtrl(XmlPullParser parser, ItemSpec spec) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "ctrl");
		readElement(parser, (BaseControlData) spec);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;

			String tagName = parser.getName();
			if ("property".equals(tagName)) {
				parseGridProperty(parser, spec);
			} else {
				skipElement(parser);
			}
		}
	}

	private void parseGridProperty(XmlPullParser parser, ItemSpec spec) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "property");
		String property = parser.getAttributeValue(null, "name");
		if("unitSize".equals(property))
		{
			String[] size = readSize(parser);
			// unitSize passes width then height to setNormalTexts.
			spec.setNormalTexts(size[0], size[1]);
			parser.nextTag();
		}
		else if("unitInterval".equals(property))
		{
			String[] interval = readInterval(parser);
			// unitInterval and textInterval both read xInterval and yInterval. They feed
			// setPressedTexts and setDisabledTexts in turn.
			spec.setPressedTexts(interval[0], interval[1]);
			parser.nextTag();
		}
		else if("textInterval".equals(property))
		{
			String[] interval = readInterval(parser);
			spec.setDisabledTexts(interval[0], interval[1]);
			parser.nextTag();
		}
		else if("foregroundRect".equals(property))
		{
			String[] padding = readBounds(parser);
			// foregroundRect reuses the x, y, width, height reader and stores those four values as
			// padding.
			spec.setPadding(padding[0], padding[1], padding[2], padding[3]);
			parser.nextTag();
		}
		else if("margin".equals(property))
		{
			String[] margin = readMargin(parser);
			// Margin values go to setItemBounds in left, top, right, bottom order.
			spec.setItemBounds(margin[0], margin[1], margin[2], margin[3]);
			parser.nextTag();
		}
		else if("layout".equals(property))
		{
			String layout = parser.getAttributeValue(namespace, "type");
			spec.setLabel(layout);
			parser.nextTag();
		}
		else if("buttonStyle".equals(property))
		{
			String buttonStyle = parser.getAttributeValue(namespace, "styleName");
			// The button style is qualified with the keyboard id the same way as the grid's own
			// style, then stored through setTooltip.
			spec.setTooltip(resolveStyle(buttonStyle));
			parser.nextTag();
		}
		else if("style".equals(property))
		{
			String gridStyle = parser.getAttributeValue(namespace, "styleName");
			spec.setStyle(resolveStyle(gridStyle) );
			parser.nextTag();
		}
		else if("bounds".equals(property))
		{
			String[] bounds = readBounds(parser);
			spec.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
			parser.nextTag();
		}
		else
		{
			skipElement(parser);
		}
		parser.require(XmlPullParser.END_TAG, namespace, "property");
	    
	}

	private String[] readMargin(XmlPullParser parser) {
		String left = parser.getAttributeValue(namespace, "left");
		String top = parser.getAttributeValue(namespace, "top");
		String right = parser.getAttributeValue(namespace, "right");
		String bottom = parser.getAttributeValue(namespace, "bottom");
		return new String[] { left, top, right, bottom };
	}

	private String[] readInterval(XmlPullParser parser) {
		String xInterval = parser.getAttributeValue(namespace, "xInterval");
		String yInterval = parser.getAttributeValue(namespace, "yInterval");
		return new String[] { xInterval, yInterval };
	}

	private String[] readSize(XmlPullParser parser) {
		String w = parser.getAttributeValue(namespace, "width");
		String h = parser.getAttributeValue(namespace, "height");
		return new String[] { w, h };
	}

	private void parseHead(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "head");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;

			String tagName = parser.getName();
			if ("property".equals(tagName)) {
				parseHeadProperty(parser);
			} else {
				skipElement(parser);
			}
		}
	}

	private void parseHeadProperty(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "property");
		// Head properties read every attribute with a null namespace, including the value
		// attributes.
		String property = parser.getAttributeValue(null, "name");
		
		if("name".equals(property))
		{
			skinInfo.setSkinName(parser.getAttributeValue(null, "string"));
			parser.nextTag();
		}
		else if("version".equals(property))
		{
			// The version value comes from an attribute named version, not from string as name and
			// guid do.
			skinInfo.setVersion(parser.getAttributeValue(null, "version"));
			parser.nextTag();
		}
		else if("resolution".equals(property))
		{
			String[] resolution = readResolution(parser);
			skinInfo.setResolution(resolution[0], resolution[1]);
			parser.nextTag();
		}
		else if("LScreen".equals(property))
		{
			String[] size_lScreen = readScreen(parser);
			// LScreen and PScreen share one reader and give keyboard width and height, then
			// candidate width and height.
			skinInfo.setLandscapeSize(size_lScreen[0], size_lScreen[1], size_lScreen[2], size_lScreen[3]);
			parser.nextTag();
		}
		else if("PScreen".equals(property))
		{
			String[] size_pScreen = readScreen(parser);
			skinInfo.setPortraitSize(size_pScreen[0], size_pScreen[1], size_pScreen[2], size_pScreen[3]);
			parser.nextTag();
		}
		else if("guid".equals(property))
		{
			skinInfo.setGuid(parser.getAttributeValue(null, "string"));
			parser.nextTag();
		}
		else if("author".equals(property))
		{
			String[] author = readAuthor(parser);
			// The four author values are stored through setExtra in name, QQ, email, blog order.
			skinInfo.setExtra(author[0], author[1], author[2], author[3]);
			parser.nextTag();
		}
		else
		{
			skipElement(parser);
		}
		parser.require(XmlPullParser.END_TAG, namespace, "property");
	}
	
	private String[] readAuthor(XmlPullParser parser) {
		String authorName = parser.getAttributeValue(null, "authorName");
		String authorQQ = parser.getAttributeValue(null, "authorQQ");
		String authorEmail = parser.getAttributeValue(null, "authroEmail");
		String authorBlog = parser.getAttributeValue(null, "authroBlog");
		return new String[] {authorName, authorQQ, authorEmail, authorBlog};
	}

	private String[] readScreen(XmlPullParser parser) {
		String kbdWidth = parser.getAttributeValue(null, "keyboardWidth");
		String kbdHeight = parser.getAttributeValue(null, "keyboardHeight");
		String canWidth = parser.getAttributeValue(null, "candidateWidth");
		String canHeight = parser.getAttributeValue(null, "candidateHeight");
		return new String[] {kbdWidth, kbdHeight, canWidth, canHeight};
	}

	private String[] readResolution(XmlPullParser parser) {
		String xRes = parser.getAttributeValue(null, "width");
		String yRes = parser.getAttributeValue(null, "height");
		return new String[] {xRes, yRes};
	}
	
	public KeyboardSpec getKeyboard(String id) {
		// Returns null for an unknown id, and for any id before the keyboards section has been
		// parsed.
		return keyboards.get(id);
	}
	
	// Qualifies a style name with the current keyboard id, if there is one
	private String resolveStyle(String style)
	{
		// Inside keyboard qwerty, the style btn becomes qwerty#btn. Under AssemblyCtrls,
		// keyboardId is null and btn is returned unchanged. A null style inside a keyboard yields
		// qwerty#null.
		if(!TextUtils.isEmpty(keyboardId))
			return keyboardId + "#" + style;
		
		return style;
	}
}
