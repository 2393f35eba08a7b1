/*
 * Builds a table from keysym names to Unicode code points, then turns it around into a table from
 * one-character strings back to those names. A caller holding a typed character can then ask
 * whether it has a keysym name and get that name. The constructor fills keysymUnicode with literal
 * entries grouped by script. It then walks that map once, turning each code point into a string
 * with Character.toChars and storing a string-to-name pair in charName. After construction no
 * shown code writes either map; contains and get only read charName. Names that share a code point
 * collapse to a single reverse entry.
 */
package org.belledex.vaadin.dvirtual.info;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;

/**
 * All state of this lookup object is built in the constructor. The public methods take a
 * character, not a name, so the name-to-code-point table is reached only inside this class. Both
 * maps are assigned HashMap instances, so an instance can be serialized with its filled tables.
 * When it is read back, Java default deserialization restores the fields without running the
 * constructor below.
 */
public class KeyboardCharName implements Serializable {

    /**
     * Fixed stream identifier for Java serialization. Keeping it unchanged lets earlier serialized
     * instances still be read after edits that keep the fields compatible. Changing it makes old
     * streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -1065506852106493001L;

    /**
     * Reverse table built from keysymUnicode at the end of the constructor. Keys are the character
     * itself, and each value is a keysym name. Every code point in the table is at most 0xFFFF, so
     * each key is exactly one char long. A lookup by a name, or by any multi-character string,
     * finds nothing.
     */
    private Map<String, String> charName;
    /**
     * Forward table from keysym name to Unicode code point, filled by literal puts in the
     * constructor. Keys are case-sensitive, so "A" and "a", or "Cyrillic_A" and "Cyrillic_a", are
     * separate entries with different values. Distinct names may carry the same value, so the
     * inversion into charName cannot keep all of them. No shown method reads this map outside the
     * constructor.
     */
    private Map<String, Integer> keysymUnicode;

    /**
     * Fills keysymUnicode first and only then inverts it. The order matters because the forEach at
     * the end sees only entries already put, so an entry added after that loop would never reach
     * charName. Every value here is a literal, valid code point, so Character.toChars does not
     * throw in the loop. A new entry with a negative value, or one above 0x10FFFF, would make it
     * throw IllegalArgumentException and construction would fail.
     */
    public KeyboardCharName() {
        // charName is created empty here and stays empty until the forEach near the end of this
        // constructor. Only that loop and the final put fill it.
        charName = new HashMap<>();
        // Both maps use the default HashMap capacity. With the long table below they resize
        // several times while being filled, which affects only construction time, not any lookup
        // result.
        keysymUnicode = new HashMap<>();

        // latin1
        keysymUnicode.put("space", 0x0020);
        // For printable ASCII, the value is the character's own code. "exclam" with 0x0021 becomes
        // "!" through Character.toChars, so charName gets "!" -> "exclam". Entries run in
        // ascending order from 0x0020 to 0x007e without a gap, then resume at 0x00a0. Codes 0x007f
        // through 0x009f have no name.
        keysymUnicode.put("exclam", 0x0021);
        keysymUnicode.put("quotedbl", 0x0022);
        keysymUnicode.put("numbersign", 0x0023);
        keysymUnicode.put("dollar", 0x0024);
        keysymUnicode.put("percent", 0x0025);
        keysymUnicode.put("ampersand", 0x0026);
        keysymUnicode.put("apostrophe", 0x0027);
        keysymUnicode.put("parenleft", 0x0028);
        keysymUnicode.put("parenright", 0x0029);
        keysymUnicode.put("asterisk", 0x002a);
        keysymUnicode.put("plus", 0x002b);
        keysymUnicode.put("comma", 0x002c);
        keysymUnicode.put("minus", 0x002d);
        keysymUnicode.put("period", 0x002e);
        keysymUnicode.put("slash", 0x002f);
        // For digits and letters the keysym name is the character itself, so the reverse entry
        // maps a string to an equal string. "0" with 0x0030 yields charName "0" -> "0", and
        // get("7") returns "7".
        keysymUnicode.put("0", 0x0030);
        keysymUnicode.put("1", 0x0031);
        keysymUnicode.put("2", 0x0032);
        keysymUnicode.put("3", 0x0033);
        keysymUnicode.put("4", 0x0034);
        keysymUnicode.put("5", 0x0035);
        keysymUnicode.put("6", 0x0036);
        keysymUnicode.put("7", 0x0037);
        keysymUnicode.put("8", 0x0038);
        keysymUnicode.put("9", 0x0039);
        keysymUnicode.put("colon", 0x003a);
        keysymUnicode.put("semicolon", 0x003b);
        keysymUnicode.put("less", 0x003c);
        keysymUnicode.put("equal", 0x003d);
        keysymUnicode.put("greater", 0x003e);
        keysymUnicode.put("question", 0x003f);
        keysymUnicode.put("at", 0x0040);
        // ASCII capitals and small letters differ by 0x20 in value: "A" is 0x0041 and "a" further
        // down is 0x0061. contains("A") and contains("a") are therefore both true, and get returns
        // each letter itself.
        keysymUnicode.put("A", 0x0041);
        keysymUnicode.put("B", 0x0042);
        keysymUnicode.put("C", 0x0043);
        keysymUnicode.put("D", 0x0044);
        keysymUnicode.put("E", 0x0045);
        keysymUnicode.put("F", 0x0046);
        keysymUnicode.put("G", 0x0047);
        keysymUnicode.put("H", 0x0048);
        keysymUnicode.put("I", 0x0049);
        keysymUnicode.put("J", 0x004a);
        keysymUnicode.put("K", 0x004b);
        keysymUnicode.put("L", 0x004c);
        keysymUnicode.put("M", 0x004d);
        keysymUnicode.put("N", 0x004e);
        keysymUnicode.put("O", 0x004f);
        keysymUnicode.put("P", 0x0050);
        keysymUnicode.put("Q", 0x0051);
        keysymUnicode.put("R", 0x0052);
        keysymUnicode.put("S", 0x0053);
        keysymUnicode.put("T", 0x0054);
        keysymUnicode.put("U", 0x0055);
        keysymUnicode.put("V", 0x0056);
        keysymUnicode.put("W", 0x0057);
        keysymUnicode.put("X", 0x0058);
        keysymUnicode.put("Y", 0x0059);
        keysymUnicode.put("Z", 0x005a);
        keysymUnicode.put("bracketleft", 0x005b);
        keysymUnicode.put("backslash", 0x005c);
        keysymUnicode.put("bracketright", 0x005d);
        keysymUnicode.put("asciicircum", 0x005e);
        keysymUnicode.put("underscore", 0x005f);
        keysymUnicode.put("grave", 0x0060);
        // The small-letter run "a" to "z" covers 0x0061 through 0x007a in order. charName is built
        // only from entries in this map, so removing one of these lines would make get return null
        // and contains return false for that letter.
        keysymUnicode.put("a", 0x0061);
        keysymUnicode.put("b", 0x0062);
        keysymUnicode.put("c", 0x0063);
        keysymUnicode.put("d", 0x0064);
        keysymUnicode.put("e", 0x0065);
        keysymUnicode.put("f", 0x0066);
        keysymUnicode.put("g", 0x0067);
        keysymUnicode.put("h", 0x0068);
        keysymUnicode.put("i", 0x0069);
        keysymUnicode.put("j", 0x006a);
        keysymUnicode.put("k", 0x006b);
        keysymUnicode.put("l", 0x006c);
        keysymUnicode.put("m", 0x006d);
        keysymUnicode.put("n", 0x006e);
        keysymUnicode.put("o", 0x006f);
        keysymUnicode.put("p", 0x0070);
        keysymUnicode.put("q", 0x0071);
        keysymUnicode.put("r", 0x0072);
        keysymUnicode.put("s", 0x0073);
        keysymUnicode.put("t", 0x0074);
        keysymUnicode.put("u", 0x0075);
        keysymUnicode.put("v", 0x0076);
        keysymUnicode.put("w", 0x0077);
        keysymUnicode.put("x", 0x0078);
        keysymUnicode.put("y", 0x0079);
        keysymUnicode.put("z", 0x007a);
        keysymUnicode.put("braceleft", 0x007b);
        keysymUnicode.put("bar", 0x007c);
        keysymUnicode.put("braceright", 0x007d);
        keysymUnicode.put("asciitilde", 0x007e);
        // From here the values leave ASCII, but the reverse keys are still single chars. The
        // character with code 0x00a0 looks up "nobreakspace", while an ordinary space looks up
        // "space", because the two code points differ.
        keysymUnicode.put("nobreakspace", 0x00a0);
        keysymUnicode.put("exclamdown", 0x00a1);
        keysymUnicode.put("cent", 0x00a2);
        keysymUnicode.put("sterling", 0x00a3);
        keysymUnicode.put("currency", 0x00a4);
        keysymUnicode.put("yen", 0x00a5);
        keysymUnicode.put("brokenbar", 0x00a6);
        keysymUnicode.put("section", 0x00a7);
        keysymUnicode.put("diaeresis", 0x00a8);
        keysymUnicode.put("copyright", 0x00a9);
        keysymUnicode.put("ordfeminine", 0x00aa);
        keysymUnicode.put("guillemotleft", 0x00ab);
        keysymUnicode.put("notsign", 0x00ac);
        // "hyphen" takes 0x00ad, a different code from "minus" at 0x002d. The ASCII hyphen-minus
        // character typed on a keyboard therefore returns "minus" from get, not "hyphen".
        keysymUnicode.put("hyphen", 0x00ad);
        keysymUnicode.put("registered", 0x00ae);
        keysymUnicode.put("macron", 0x00af);
        keysymUnicode.put("degree", 0x00b0);
        keysymUnicode.put("plusminus", 0x00b1);
        // Superscript digits are split over two ranges. Two, three and one come from this group at
        // 0x00b2, 0x00b3 and 0x00b9. Zero and four through nine appear later from 0x2070 onward.
        // get on each of these characters returns the matching superior name.
        keysymUnicode.put("twosuperior", 0x00b2);
        keysymUnicode.put("threesuperior", 0x00b3);
        keysymUnicode.put("acute", 0x00b4);
        keysymUnicode.put("mu", 0x00b5);
        keysymUnicode.put("paragraph", 0x00b6);
        keysymUnicode.put("periodcentered", 0x00b7);
        keysymUnicode.put("cedilla", 0x00b8);
        keysymUnicode.put("onesuperior", 0x00b9);
        keysymUnicode.put("masculine", 0x00ba);
        keysymUnicode.put("guillemotright", 0x00bb);
        keysymUnicode.put("onequarter", 0x00bc);
        keysymUnicode.put("onehalf", 0x00bd);
        keysymUnicode.put("threequarters", 0x00be);
        keysymUnicode.put("questiondown", 0x00bf);
        // Accented capitals run from 0x00c0 and their small forms from 0x00e0, the same 0x20
        // offset as ASCII letters. "Agrave" 0x00c0 pairs with "agrave" 0x00e0, and "Eacute" 0x00c9
        // with "eacute" 0x00e9.
        keysymUnicode.put("Agrave", 0x00c0);
        keysymUnicode.put("Aacute", 0x00c1);
        keysymUnicode.put("Acircumflex", 0x00c2);
        keysymUnicode.put("Atilde", 0x00c3);
        keysymUnicode.put("Adiaeresis", 0x00c4);
        keysymUnicode.put("Aring", 0x00c5);
        keysymUnicode.put("AE", 0x00c6);
        keysymUnicode.put("Ccedilla", 0x00c7);
        keysymUnicode.put("Egrave", 0x00c8);
        keysymUnicode.put("Eacute", 0x00c9);
        keysymUnicode.put("Ecircumflex", 0x00ca);
        keysymUnicode.put("Ediaeresis", 0x00cb);
        keysymUnicode.put("Igrave", 0x00cc);
        keysymUnicode.put("Iacute", 0x00cd);
        keysymUnicode.put("Icircumflex", 0x00ce);
        keysymUnicode.put("Idiaeresis", 0x00cf);
        keysymUnicode.put("ETH", 0x00d0);
        keysymUnicode.put("Ntilde", 0x00d1);
        keysymUnicode.put("Ograve", 0x00d2);
        keysymUnicode.put("Oacute", 0x00d3);
        keysymUnicode.put("Ocircumflex", 0x00d4);
        keysymUnicode.put("Otilde", 0x00d5);
        keysymUnicode.put("Odiaeresis", 0x00d6);
        // "multiply" at 0x00d7 sits where a capital letter would fall. Its 0x20 partner 0x00f7 is
        // "division", not a letter, so no case rule should be inferred across these two entries.
        keysymUnicode.put("multiply", 0x00d7);
        // "Ooblique" and the next line's "Oslash" both carry 0x00d8. Both names stay in
        // keysymUnicode, but charName has one key for that character, so only one name survives
        // the inversion. Which one survives depends on the order in which HashMap.forEach visits
        // the two keys, not on the order of these puts.
        keysymUnicode.put("Ooblique", 0x00d8);
        keysymUnicode.put("Oslash", 0x00d8);
        keysymUnicode.put("Ugrave", 0x00d9);
        keysymUnicode.put("Uacute", 0x00da);
        keysymUnicode.put("Ucircumflex", 0x00db);
        keysymUnicode.put("Udiaeresis", 0x00dc);
        keysymUnicode.put("Yacute", 0x00dd);
        keysymUnicode.put("THORN", 0x00de);
        keysymUnicode.put("ssharp", 0x00df);
        keysymUnicode.put("agrave", 0x00e0);
        keysymUnicode.put("aacute", 0x00e1);
        keysymUnicode.put("acircumflex", 0x00e2);
        keysymUnicode.put("atilde", 0x00e3);
        keysymUnicode.put("adiaeresis", 0x00e4);
        keysymUnicode.put("aring", 0x00e5);
        keysymUnicode.put("ae", 0x00e6);
        keysymUnicode.put("ccedilla", 0x00e7);
        keysymUnicode.put("egrave", 0x00e8);
        keysymUnicode.put("eacute", 0x00e9);
        keysymUnicode.put("ecircumflex", 0x00ea);
        keysymUnicode.put("ediaeresis", 0x00eb);
        keysymUnicode.put("igrave", 0x00ec);
        keysymUnicode.put("iacute", 0x00ed);
        keysymUnicode.put("icircumflex", 0x00ee);
        keysymUnicode.put("idiaeresis", 0x00ef);
        keysymUnicode.put("eth", 0x00f0);
        keysymUnicode.put("ntilde", 0x00f1);
        keysymUnicode.put("ograve", 0x00f2);
        keysymUnicode.put("oacute", 0x00f3);
        keysymUnicode.put("ocircumflex", 0x00f4);
        keysymUnicode.put("otilde", 0x00f5);
        keysymUnicode.put("odiaeresis", 0x00f6);
        keysymUnicode.put("division", 0x00f7);
        // The same doubling applies to the small form: "oslash" and "ooblique" both map to 0x00f8.
        // get on that character returns one of the two names, and contains is true either way.
        keysymUnicode.put("oslash", 0x00f8);
        keysymUnicode.put("ooblique", 0x00f8);
        keysymUnicode.put("ugrave",0x00f9);
        keysymUnicode.put("uacute", 0x00fa);
        keysymUnicode.put("ucircumflex", 0x00fb);
        keysymUnicode.put("udiaeresis", 0x00fc);
        keysymUnicode.put("yacute", 0x00fd);
        keysymUnicode.put("thorn", 0x00fe);
        // "ydiaeresis" at 0x00ff ends this group. Its capital "Ydiaeresis" is added later at
        // 0x0178, so the 0x20 case offset does not hold for this pair.
        keysymUnicode.put("ydiaeresis", 0x00ff);
        // latin2
        keysymUnicode.put("Aogonek", 0x0104);
        // From here values are no longer in code order. They include the lone accent marks
        // "breve", "ogonek", "caron", "doubleacute" and "abovedot" in the 0x02xx range, mixed in
        // with letters. The order of the puts has no effect on lookups, but a name repeated with
        // another value would silently replace the earlier put.
        keysymUnicode.put("breve", 0x02d8);
        keysymUnicode.put("Lstroke", 0x0141);
        keysymUnicode.put("Lcaron", 0x013d);
        keysymUnicode.put("Sacute", 0x015a);
        keysymUnicode.put("Scaron", 0x0160);
        keysymUnicode.put("Scedilla", 0x015e);
        keysymUnicode.put("Tcaron", 0x0164);
        keysymUnicode.put("Zacute", 0x0179);
        keysymUnicode.put("Zcaron", 0x017d);
        keysymUnicode.put("Zabovedot", 0x017b);
        keysymUnicode.put("aogonek", 0x0105);
        keysymUnicode.put("ogonek", 0x02db);
        keysymUnicode.put("lstroke", 0x0142);
        keysymUnicode.put("lcaron", 0x013e);
        keysymUnicode.put("sacute", 0x015b);
        // "caron" at 0x02c7 is a separate code from the letters that carry the mark, such as
        // "scaron" at 0x0161. Typing the lone mark and typing the precomposed letter therefore
        // give different names from get.
        keysymUnicode.put("caron", 0x02c7);
        keysymUnicode.put("scaron", 0x0161);
        keysymUnicode.put("scedilla", 0x015f);
        keysymUnicode.put("tcaron", 0x0165);
        keysymUnicode.put("zacute", 0x017a);
        keysymUnicode.put("doubleacute", 0x02dd);
        keysymUnicode.put("zcaron", 0x017e);
        keysymUnicode.put("zabovedot", 0x017c);
        keysymUnicode.put("Racute", 0x0154);
        keysymUnicode.put("Abreve", 0x0102);
        keysymUnicode.put("Lacute", 0x0139);
        keysymUnicode.put("Cacute", 0x0106);
        keysymUnicode.put("Ccaron", 0x010c);
        keysymUnicode.put("Eogonek", 0x0118);
        keysymUnicode.put("Ecaron", 0x011a);
        keysymUnicode.put("Dcaron", 0x010e);
        keysymUnicode.put("Dstroke", 0x0110);
        keysymUnicode.put("Nacute", 0x0143);
        keysymUnicode.put("Ncaron", 0x0147);
        keysymUnicode.put("Odoubleacute", 0x0150);
        keysymUnicode.put("Rcaron", 0x0158);
        keysymUnicode.put("Uring", 0x016e);
        keysymUnicode.put("Udoubleacute", 0x0170);
        keysymUnicode.put("Tcedilla", 0x0162);
        keysymUnicode.put("racute", 0x0155);
        keysymUnicode.put("abreve", 0x0103);
        keysymUnicode.put("lacute", 0x013a);
        keysymUnicode.put("cacute", 0x0107);
        keysymUnicode.put("ccaron", 0x010d);
        keysymUnicode.put("eogonek", 0x0119);
        keysymUnicode.put("ecaron", 0x011b);
        keysymUnicode.put("dcaron", 0x010f);
        keysymUnicode.put("dstroke", 0x0111);
        keysymUnicode.put("nacute", 0x0144);
        keysymUnicode.put("ncaron", 0x0148);
        keysymUnicode.put("odoubleacute", 0x0151);
        keysymUnicode.put("rcaron", 0x0159);
        keysymUnicode.put("uring", 0x016f);
        keysymUnicode.put("udoubleacute", 0x0171);
        keysymUnicode.put("tcedilla", 0x0163);
        keysymUnicode.put("abovedot", 0x02d9);
        // latin3
        keysymUnicode.put("Hstroke", 0x0126);
        // Capital and small letters in this group differ by one: "Hcircumflex" 0x0124 and
        // "hcircumflex" 0x0125, "Gbreve" 0x011e and "gbreve" 0x011f. The code next to "idotless"
        // at 0x0131 is 0x0130, which belongs to "Iabovedot", a different name.
        keysymUnicode.put("Hcircumflex", 0x0124);
        keysymUnicode.put("Iabovedot", 0x0130);
        keysymUnicode.put("Gbreve", 0x011e);
        keysymUnicode.put("Jcircumflex", 0x0134);
        keysymUnicode.put("hstroke", 0x0127);
        keysymUnicode.put("hcircumflex", 0x0125);
        keysymUnicode.put("idotless", 0x0131);
        keysymUnicode.put("gbreve", 0x011f);
        keysymUnicode.put("jcircumflex", 0x0135);
        keysymUnicode.put("Cabovedot", 0x010a);
        keysymUnicode.put("Ccircumflex", 0x0108);
        keysymUnicode.put("Gabovedot", 0x0120);
        keysymUnicode.put("Gcircumflex", 0x011c);
        keysymUnicode.put("Ubreve", 0x016c);
        keysymUnicode.put("Scircumflex", 0x015c);
        keysymUnicode.put("cabovedot", 0x010b);
        keysymUnicode.put("ccircumflex", 0x0109);
        keysymUnicode.put("gabovedot", 0x0121);
        keysymUnicode.put("gcircumflex", 0x011d);
        keysymUnicode.put("ubreve", 0x016d);
        keysymUnicode.put("scircumflex", 0x015d);
        // latin4
        keysymUnicode.put("kra", 0x0138);
        // "kra" at 0x0138 has no capital entry. The rest of this group pairs each capital with a
        // small letter one code higher, for example "Rcedilla" 0x0156 with "rcedilla" 0x0157, and
        // "ENG" 0x014a with "eng" 0x014b.
        keysymUnicode.put("Rcedilla", 0x0156);
        keysymUnicode.put("Itilde", 0x0128);
        keysymUnicode.put("Lcedilla", 0x013b);
        keysymUnicode.put("Emacron", 0x0112);
        keysymUnicode.put("Gcedilla", 0x0122);
        keysymUnicode.put("Tslash", 0x0166);
        keysymUnicode.put("rcedilla", 0x0157);
        keysymUnicode.put("itilde", 0x0129);
        keysymUnicode.put("lcedilla", 0x013c);
        keysymUnicode.put("emacron", 0x0113);
        keysymUnicode.put("gcedilla", 0x0123);
        keysymUnicode.put("tslash", 0x0167);
        keysymUnicode.put("ENG", 0x014a);
        keysymUnicode.put("eng", 0x014b);
        keysymUnicode.put("Amacron", 0x0100);
        keysymUnicode.put("Iogonek", 0x012e);
        keysymUnicode.put("Eabovedot", 0x0116);
        keysymUnicode.put("Imacron", 0x012a);
        keysymUnicode.put("Ncedilla", 0x0145);
        keysymUnicode.put("Omacron", 0x014c);
        keysymUnicode.put("Kcedilla", 0x0136);
        keysymUnicode.put("Uogonek", 0x0172);
        keysymUnicode.put("Utilde", 0x0168);
        keysymUnicode.put("Umacron", 0x016a);
        keysymUnicode.put("amacron", 0x0101);
        keysymUnicode.put("iogonek", 0x012f);
        keysymUnicode.put("eabovedot", 0x0117);
        keysymUnicode.put("imacron", 0x012b);
        keysymUnicode.put("ncedilla", 0x0146);
        keysymUnicode.put("omacron", 0x014d);
        keysymUnicode.put("kcedilla", 0x0137);
        keysymUnicode.put("uogonek", 0x0173);
        keysymUnicode.put("utilde", 0x0169);
        keysymUnicode.put("umacron", 0x016b);
        // latin8
        keysymUnicode.put("Wcircumflex", 0x0174);
        // Entries alternate capital and small, and each small value is its capital plus one:
        // "Wcircumflex" 0x0174 then 0x0175, "Babovedot" 0x1e02 then 0x1e03. Values reach the
        // 0x1e00 range but stay below 0xFFFF, so each still inverts to a one-char string.
        keysymUnicode.put("wcircumflex", 0x0175);
        keysymUnicode.put("Ycircumflex", 0x0176);
        keysymUnicode.put("ycircumflex", 0x0177);
        keysymUnicode.put("Babovedot", 0x1e02);
        keysymUnicode.put("babovedot", 0x1e03);
        keysymUnicode.put("Dabovedot", 0x1e0a);
        keysymUnicode.put("dabovedot", 0x1e0b);
        keysymUnicode.put("Fabovedot", 0x1e1e);
        keysymUnicode.put("fabovedot", 0x1e1f);
        keysymUnicode.put("Mabovedot", 0x1e40);
        keysymUnicode.put("mabovedot", 0x1e41);
        keysymUnicode.put("Pabovedot", 0x1e56);
        keysymUnicode.put("pabovedot", 0x1e57);
        keysymUnicode.put("Sabovedot", 0x1e60);
        keysymUnicode.put("sabovedot", 0x1e61);
        keysymUnicode.put("Tabovedot", 0x1e6a);
        keysymUnicode.put("tabovedot", 0x1e6b);
        keysymUnicode.put("Wgrave", 0x1e80);
        keysymUnicode.put("wgrave", 0x1e81);
        keysymUnicode.put("Wacute", 0x1e82);
        keysymUnicode.put("wacute", 0x1e83);
        keysymUnicode.put("Wdiaeresis", 0x1e84);
        keysymUnicode.put("wdiaeresis", 0x1e85);
        keysymUnicode.put("Ygrave", 0x1ef2);
        keysymUnicode.put("ygrave", 0x1ef3);
        // latin9
        keysymUnicode.put("OE", 0x0152);
        // "OE" and "oe" take the adjacent codes 0x0152 and 0x0153. "Ydiaeresis" at 0x0178 is far
        // from its small form "ydiaeresis" at 0x00ff in the first group, so in general a name's
        // case partner cannot be derived from its value.
        keysymUnicode.put("oe", 0x0153);
        keysymUnicode.put("Ydiaeresis", 0x0178);
        // katakana
        keysymUnicode.put("overline", 0x203e);
        // This group starts with "overline" at 0x203e, outside the 0x30xx range of the kana
        // entries that follow. The grouping under the comment above only helps reading and has no
        // effect on either map.
        keysymUnicode.put("kana_fullstop", 0x3002);
        keysymUnicode.put("kana_openingbracket", 0x300c);
        keysymUnicode.put("kana_closingbracket", 0x300d);
        keysymUnicode.put("kana_comma", 0x3001);
        keysymUnicode.put("kana_conjunctive", 0x30fb);
        keysymUnicode.put("kana_WO", 0x30f2);
        // Small and full forms sit next to each other in code: "kana_a" 0x30a1 is one below
        // "kana_A" 0x30a2, and "kana_tsu" 0x30c3 is one below "kana_TSU" 0x30c4. The names differ
        // only in case, and charName keeps them apart because their characters differ.
        keysymUnicode.put("kana_a", 0x30a1);
        keysymUnicode.put("kana_i", 0x30a3);
        keysymUnicode.put("kana_u", 0x30a5);
        keysymUnicode.put("kana_e", 0x30a7);
        keysymUnicode.put("kana_o", 0x30a9);
        keysymUnicode.put("kana_ya", 0x30e3);
        keysymUnicode.put("kana_yu", 0x30e5);
        keysymUnicode.put("kana_yo", 0x30e7);
        keysymUnicode.put("kana_tsu", 0x30c3);
        keysymUnicode.put("prolongedsound", 0x30fc);
        keysymUnicode.put("kana_A", 0x30a2);
        keysymUnicode.put("kana_I", 0x30a4);
        keysymUnicode.put("kana_U", 0x30a6);
        keysymUnicode.put("kana_E", 0x30a8);
        keysymUnicode.put("kana_O", 0x30aa);
        keysymUnicode.put("kana_KA", 0x30ab);
        keysymUnicode.put("kana_KI", 0x30ad);
        keysymUnicode.put("kana_KU", 0x30af);
        keysymUnicode.put("kana_KE", 0x30b1);
        keysymUnicode.put("kana_KO", 0x30b3);
        keysymUnicode.put("kana_SA", 0x30b5);
        keysymUnicode.put("kana_SHI", 0x30b7);
        keysymUnicode.put("kana_SU", 0x30b9);
        keysymUnicode.put("kana_SE", 0x30bb);
        keysymUnicode.put("kana_SO", 0x30bd);
        keysymUnicode.put("kana_TA", 0x30bf);
        keysymUnicode.put("kana_CHI", 0x30c1);
        keysymUnicode.put("kana_TSU", 0x30c4);
        keysymUnicode.put("kana_TE", 0x30c6);
        keysymUnicode.put("kana_TO", 0x30c8);
        keysymUnicode.put("kana_NA", 0x30ca);
        keysymUnicode.put("kana_NI", 0x30cb);
        keysymUnicode.put("kana_NU", 0x30cc);
        keysymUnicode.put("kana_NE", 0x30cd);
        keysymUnicode.put("kana_NO", 0x30ce);
        keysymUnicode.put("kana_HA", 0x30cf);
        keysymUnicode.put("kana_HI", 0x30d2);
        keysymUnicode.put("kana_FU", 0x30d5);
        keysymUnicode.put("kana_HE", 0x30d8);
        keysymUnicode.put("kana_HO", 0x30db);
        keysymUnicode.put("kana_MA", 0x30de);
        keysymUnicode.put("kana_MI", 0x30df);
        keysymUnicode.put("kana_MU", 0x30e0);
        keysymUnicode.put("kana_ME", 0x30e1);
        keysymUnicode.put("kana_MO", 0x30e2);
        keysymUnicode.put("kana_YA", 0x30e4);
        keysymUnicode.put("kana_YU", 0x30e6);
        keysymUnicode.put("kana_YO", 0x30e8);
        keysymUnicode.put("kana_RA", 0x30e9);
        keysymUnicode.put("kana_RI", 0x30ea);
        keysymUnicode.put("kana_RU", 0x30eb);
        keysymUnicode.put("kana_RE", 0x30ec);
        keysymUnicode.put("kana_RO", 0x30ed);
        keysymUnicode.put("kana_WA", 0x30ef);
        keysymUnicode.put("kana_N", 0x30f3);
        // "voicedsound" and "semivoicedsound" take 0x309b and 0x309c. Both lie below the 0x30a1
        // start of the kana letters above, so the group does not form one contiguous run.
        keysymUnicode.put("voicedsound", 0x309b);
        keysymUnicode.put("semivoicedsound", 0x309c);
        // arabic
        keysymUnicode.put("Farsi_0", 0x06f0);
        // Farsi digit names follow value = 0x06f0 + digit: "Farsi_1" is 0x06f1 and "Farsi_9" is
        // 0x06f9. The Arabic digits further down use the base 0x0660 instead, so the same digit
        // yields two distinct characters and two distinct names.
        keysymUnicode.put("Farsi_1", 0x06f1);
        keysymUnicode.put("Farsi_2", 0x06f2);
        keysymUnicode.put("Farsi_3", 0x06f3);
        keysymUnicode.put("Farsi_4", 0x06f4);
        keysymUnicode.put("Farsi_5", 0x06f5);
        keysymUnicode.put("Farsi_6", 0x06f6);
        keysymUnicode.put("Farsi_7", 0x06f7);
        keysymUnicode.put("Farsi_8", 0x06f8);
        keysymUnicode.put("Farsi_9", 0x06f9);
        keysymUnicode.put("Arabic_percent", 0x066a);
        keysymUnicode.put("Arabic_superscript_alef", 0x0670);
        keysymUnicode.put("Arabic_tteh", 0x0679);
        keysymUnicode.put("Arabic_peh", 0x067e);
        keysymUnicode.put("Arabic_tcheh", 0x0686);
        keysymUnicode.put("Arabic_ddal", 0x0688);
        keysymUnicode.put("Arabic_rreh", 0x0691);
        keysymUnicode.put("Arabic_comma", 0x060c);
        keysymUnicode.put("Arabic_fullstop", 0x06d4);
        // "Arabic_0" at 0x0660 through "Arabic_9" at 0x0669 form one run. get on the character
        // with code 0x0665 returns "Arabic_5", while the character with code 0x06f5 returns
        // "Farsi_5".
        keysymUnicode.put("Arabic_0", 0x0660);
        keysymUnicode.put("Arabic_1", 0x0661);
        keysymUnicode.put("Arabic_2", 0x0662);
        keysymUnicode.put("Arabic_3", 0x0663);
        keysymUnicode.put("Arabic_4", 0x0664);
        keysymUnicode.put("Arabic_5", 0x0665);
        keysymUnicode.put("Arabic_6", 0x0666);
        keysymUnicode.put("Arabic_7", 0x0667);
        keysymUnicode.put("Arabic_8", 0x0668);
        keysymUnicode.put("Arabic_9", 0x0669);
        keysymUnicode.put("Arabic_semicolon", 0x061b);
        keysymUnicode.put("Arabic_question_mark", 0x061f);
        // Letters run upward in code order from "Arabic_hamza" at 0x0621 to "Arabic_ghain" at
        // 0x063a. "Arabic_tatweel" then jumps to 0x0640, so codes 0x063b to 0x063f have no name
        // here and contains is false on them.
        keysymUnicode.put("Arabic_hamza", 0x0621);
        keysymUnicode.put("Arabic_maddaonalef", 0x0622);
        keysymUnicode.put("Arabic_hamzaonalef", 0x0623);
        keysymUnicode.put("Arabic_hamzaonwaw", 0x0624);
        keysymUnicode.put("Arabic_hamzaunderalef", 0x0625);
        keysymUnicode.put("Arabic_hamzaonyeh", 0x0626);
        keysymUnicode.put("Arabic_alef", 0x0627);
        keysymUnicode.put("Arabic_beh", 0x0628);
        keysymUnicode.put("Arabic_tehmarbuta", 0x0629);
        keysymUnicode.put("Arabic_teh", 0x062a);
        keysymUnicode.put("Arabic_theh", 0x062b);
        keysymUnicode.put("Arabic_jeem", 0x062c);
        keysymUnicode.put("Arabic_hah", 0x062d);
        keysymUnicode.put("Arabic_khah", 0x062e);
        keysymUnicode.put("Arabic_dal", 0x062f);
        keysymUnicode.put("Arabic_thal", 0x0630);
        keysymUnicode.put("Arabic_ra", 0x0631);
        keysymUnicode.put("Arabic_zain", 0x0632);
        keysymUnicode.put("Arabic_seen", 0x0633);
        keysymUnicode.put("Arabic_sheen", 0x0634);
        keysymUnicode.put("Arabic_sad", 0x0635);
        keysymUnicode.put("Arabic_dad", 0x0636);
        keysymUnicode.put("Arabic_tah", 0x0637);
        keysymUnicode.put("Arabic_zah", 0x0638);
        keysymUnicode.put("Arabic_ain", 0x0639);
        keysymUnicode.put("Arabic_ghain", 0x063a);
        keysymUnicode.put("Arabic_tatweel", 0x0640);
        keysymUnicode.put("Arabic_feh", 0x0641);
        keysymUnicode.put("Arabic_qaf", 0x0642);
        keysymUnicode.put("Arabic_kaf", 0x0643);
        keysymUnicode.put("Arabic_lam", 0x0644);
        keysymUnicode.put("Arabic_meem", 0x0645);
        keysymUnicode.put("Arabic_noon", 0x0646);
        keysymUnicode.put("Arabic_ha", 0x0647);
        keysymUnicode.put("Arabic_waw", 0x0648);
        keysymUnicode.put("Arabic_alefmaksura", 0x0649);
        keysymUnicode.put("Arabic_yeh", 0x064a);
        keysymUnicode.put("Arabic_fathatan", 0x064b);
        keysymUnicode.put("Arabic_dammatan", 0x064c);
        keysymUnicode.put("Arabic_kasratan", 0x064d);
        keysymUnicode.put("Arabic_fatha", 0x064e);
        keysymUnicode.put("Arabic_damma", 0x064f);
        keysymUnicode.put("Arabic_kasra", 0x0650);
        keysymUnicode.put("Arabic_shadda", 0x0651);
        keysymUnicode.put("Arabic_sukun", 0x0652);
        keysymUnicode.put("Arabic_madda_above", 0x0653);
        keysymUnicode.put("Arabic_hamza_above", 0x0654);
        keysymUnicode.put("Arabic_hamza_below", 0x0655);
        keysymUnicode.put("Arabic_jeh", 0x0698);
        keysymUnicode.put("Arabic_veh", 0x06a4);
        keysymUnicode.put("Arabic_keheh", 0x06a9);
        keysymUnicode.put("Arabic_gaf", 0x06af);
        keysymUnicode.put("Arabic_noon_ghunna", 0x06ba);
        keysymUnicode.put("Arabic_heh_doachashmee", 0x06be);
        // "Farsi_yeh" and the next line's "Arabic_farsi_yeh" both give 0x06cc. One character
        // stands for two names, so charName keeps only one, chosen by HashMap iteration order in
        // the inversion loop.
        keysymUnicode.put("Farsi_yeh", 0x06cc);
        keysymUnicode.put("Arabic_farsi_yeh", 0x06cc);
        keysymUnicode.put("Arabic_yeh_baree", 0x06d2);
        // "Arabic_heh_goal" at 0x06c1 is placed after 0x06d2. The order of the puts has no effect
        // on either map, so new names need not be kept sorted.
        keysymUnicode.put("Arabic_heh_goal", 0x06c1);
        // cyrillic
        keysymUnicode.put("Cyrillic_GHE_bar", 0x0492);
        // Extended Cyrillic letters come as capital then small, with small = capital + 1. Examples
        // are "Cyrillic_GHE_bar" 0x0492 with "Cyrillic_ghe_bar" 0x0493, up to "Cyrillic_U_macron"
        // 0x04ee with "Cyrillic_u_macron" 0x04ef.
        keysymUnicode.put("Cyrillic_ghe_bar", 0x0493);
        keysymUnicode.put("Cyrillic_ZHE_descender", 0x0496);
        keysymUnicode.put("Cyrillic_zhe_descender", 0x0497);
        keysymUnicode.put("Cyrillic_KA_descender", 0x049a);
        keysymUnicode.put("Cyrillic_ka_descender", 0x049b);
        keysymUnicode.put("Cyrillic_KA_vertstroke", 0x049c);
        keysymUnicode.put("Cyrillic_ka_vertstroke", 0x049d);
        keysymUnicode.put("Cyrillic_EN_descender", 0x04a2);
        keysymUnicode.put("Cyrillic_en_descender", 0x04a3);
        keysymUnicode.put("Cyrillic_U_straight", 0x04ae);
        keysymUnicode.put("Cyrillic_u_straight", 0x04af);
        keysymUnicode.put("Cyrillic_U_straight_bar", 0x04b0);
        keysymUnicode.put("Cyrillic_u_straight_bar", 0x04b1);
        keysymUnicode.put("Cyrillic_HA_descender", 0x04b2);
        keysymUnicode.put("Cyrillic_ha_descender", 0x04b3);
        keysymUnicode.put("Cyrillic_CHE_descender", 0x04b6);
        keysymUnicode.put("Cyrillic_che_descender", 0x04b7);
        keysymUnicode.put("Cyrillic_CHE_vertstroke", 0x04b8);
        keysymUnicode.put("Cyrillic_che_vertstroke", 0x04b9);
        keysymUnicode.put("Cyrillic_SHHA", 0x04ba);
        keysymUnicode.put("Cyrillic_shha", 0x04bb);
        keysymUnicode.put("Cyrillic_SCHWA", 0x04d8);
        keysymUnicode.put("Cyrillic_schwa", 0x04d9);
        keysymUnicode.put("Cyrillic_I_macron", 0x04e2);
        keysymUnicode.put("Cyrillic_i_macron", 0x04e3);
        keysymUnicode.put("Cyrillic_O_bar", 0x04e8);
        keysymUnicode.put("Cyrillic_o_bar", 0x04e9);
        keysymUnicode.put("Cyrillic_U_macron", 0x04ee);
        keysymUnicode.put("Cyrillic_u_macron", 0x04ef);
        // For most of these letters the small form is 0x50 above its capital rather than 0x20.
        // "Serbian_dje" 0x0452 pairs with "Serbian_DJE" 0x0402, and "Cyrillic_io" 0x0451 with
        // "Cyrillic_IO" 0x0401. "Ukrainian_ghe_with_upturn" 0x0491 and its capital 0x0490 differ
        // by only one.
        keysymUnicode.put("Serbian_dje", 0x0452);
        keysymUnicode.put("Macedonia_gje", 0x0453);
        keysymUnicode.put("Cyrillic_io", 0x0451);
        keysymUnicode.put("Ukrainian_ie", 0x0454);
        keysymUnicode.put("Macedonia_dse", 0x0455);
        keysymUnicode.put("Ukrainian_i", 0x0456);
        keysymUnicode.put("Ukrainian_yi", 0x0457);
        keysymUnicode.put("Cyrillic_je", 0x0458);
        keysymUnicode.put("Cyrillic_lje", 0x0459);
        keysymUnicode.put("Cyrillic_nje", 0x045a);
        keysymUnicode.put("Serbian_tshe", 0x045b);
        keysymUnicode.put("Macedonia_kje", 0x045c);
        keysymUnicode.put("Ukrainian_ghe_with_upturn", 0x0491);
        keysymUnicode.put("Byelorussian_shortu", 0x045e);
        keysymUnicode.put("Cyrillic_dzhe", 0x045f);
        // "numerosign" at 0x2116 sits among the Cyrillic names but lies outside the Cyrillic code
        // range. Its reverse entry works like any other single char.
        keysymUnicode.put("numerosign", 0x2116);
        keysymUnicode.put("Serbian_DJE", 0x0402);
        keysymUnicode.put("Macedonia_GJE", 0x0403);
        keysymUnicode.put("Cyrillic_IO", 0x0401);
        keysymUnicode.put("Ukrainian_IE", 0x0404);
        keysymUnicode.put("Macedonia_DSE", 0x0405);
        keysymUnicode.put("Ukrainian_I", 0x0406);
        keysymUnicode.put("Ukrainian_YI", 0x0407);
        keysymUnicode.put("Cyrillic_JE", 0x0408);
        keysymUnicode.put("Cyrillic_LJE", 0x0409);
        keysymUnicode.put("Cyrillic_NJE", 0x040a);
        keysymUnicode.put("Serbian_TSHE", 0x040b);
        keysymUnicode.put("Macedonia_KJE", 0x040c);
        keysymUnicode.put("Ukrainian_GHE_WITH_UPTURN", 0x0490);
        keysymUnicode.put("Byelorussian_SHORTU", 0x040e);
        keysymUnicode.put("Cyrillic_DZHE", 0x040f);
        // The basic small letters start with "Cyrillic_yu" and are not listed in code order. Each
        // value lies between 0x0430 and 0x044f, and each capital below is the same letter 0x20
        // lower, as with "Cyrillic_a" 0x0430 and "Cyrillic_A" 0x0410.
        keysymUnicode.put("Cyrillic_yu", 0x044e);
        keysymUnicode.put("Cyrillic_a", 0x0430);
        keysymUnicode.put("Cyrillic_be", 0x0431);
        keysymUnicode.put("Cyrillic_tse", 0x0446);
        keysymUnicode.put("Cyrillic_de", 0x0434);
        keysymUnicode.put("Cyrillic_ie", 0x0435);
        keysymUnicode.put("Cyrillic_ef", 0x0444);
        keysymUnicode.put("Cyrillic_ghe", 0x0433);
        keysymUnicode.put("Cyrillic_ha", 0x0445);
        keysymUnicode.put("Cyrillic_i", 0x0438);
        keysymUnicode.put("Cyrillic_shorti", 0x0439);
        keysymUnicode.put("Cyrillic_ka", 0x043a);
        keysymUnicode.put("Cyrillic_el", 0x043b);
        keysymUnicode.put("Cyrillic_em", 0x043c);
        keysymUnicode.put("Cyrillic_en", 0x043d);
        keysymUnicode.put("Cyrillic_o", 0x043e);
        keysymUnicode.put("Cyrillic_pe", 0x043f);
        keysymUnicode.put("Cyrillic_ya", 0x044f);
        keysymUnicode.put("Cyrillic_er", 0x0440);
        keysymUnicode.put("Cyrillic_es", 0x0441);
        keysymUnicode.put("Cyrillic_te", 0x0442);
        keysymUnicode.put("Cyrillic_u", 0x0443);
        keysymUnicode.put("Cyrillic_zhe", 0x0436);
        keysymUnicode.put("Cyrillic_ve", 0x0432);
        keysymUnicode.put("Cyrillic_softsign", 0x044c);
        keysymUnicode.put("Cyrillic_yeru", 0x044b);
        keysymUnicode.put("Cyrillic_ze", 0x0437);
        keysymUnicode.put("Cyrillic_sha", 0x0448);
        keysymUnicode.put("Cyrillic_e", 0x044d);
        keysymUnicode.put("Cyrillic_shcha", 0x0449);
        keysymUnicode.put("Cyrillic_che", 0x0447);
        keysymUnicode.put("Cyrillic_hardsign", 0x044a);
        // Capitals occupy 0x0410 to 0x042f. "Cyrillic_YU" at 0x042e and "Cyrillic_yu" at 0x044e
        // show the same 0x20 offset as the other basic letters.
        keysymUnicode.put("Cyrillic_YU", 0x042e);
        keysymUnicode.put("Cyrillic_A", 0x0410);
        keysymUnicode.put("Cyrillic_BE", 0x0411);
        keysymUnicode.put("Cyrillic_TSE", 0x0426);
        keysymUnicode.put("Cyrillic_DE", 0x0414);
        keysymUnicode.put("Cyrillic_IE", 0x0415);
        keysymUnicode.put("Cyrillic_EF", 0x0424);
        keysymUnicode.put("Cyrillic_GHE", 0x0413);
        keysymUnicode.put("Cyrillic_HA", 0x0425);
        keysymUnicode.put("Cyrillic_I", 0x0418);
        keysymUnicode.put("Cyrillic_SHORTI", 0x0419);
        keysymUnicode.put("Cyrillic_KA", 0x041a);
        keysymUnicode.put("Cyrillic_EL", 0x041b);
        keysymUnicode.put("Cyrillic_EM", 0x041c);
        keysymUnicode.put("Cyrillic_EN", 0x041d);
        keysymUnicode.put("Cyrillic_O", 0x041e);
        keysymUnicode.put("Cyrillic_PE", 0x041f);
        keysymUnicode.put("Cyrillic_YA", 0x042f);
        keysymUnicode.put("Cyrillic_ER", 0x0420);
        keysymUnicode.put("Cyrillic_ES", 0x0421);
        keysymUnicode.put("Cyrillic_TE", 0x0422);
        keysymUnicode.put("Cyrillic_U", 0x0423);
        keysymUnicode.put("Cyrillic_ZHE", 0x0416);
        keysymUnicode.put("Cyrillic_VE", 0x0412);
        keysymUnicode.put("Cyrillic_SOFTSIGN", 0x042c);
        keysymUnicode.put("Cyrillic_YERU", 0x042b);
        keysymUnicode.put("Cyrillic_ZE", 0x0417);
        keysymUnicode.put("Cyrillic_SHA", 0x0428);
        keysymUnicode.put("Cyrillic_E", 0x042d);
        keysymUnicode.put("Cyrillic_SHCHA", 0x0429);
        keysymUnicode.put("Cyrillic_CHE", 0x0427);
        keysymUnicode.put("Cyrillic_HARDSIGN", 0x042a);
        // greek
        keysymUnicode.put("Greek_ALPHAaccent", 0x0386);
        // Accented Greek capitals lie in 0x0386 to 0x038f, plus the dieresis forms at 0x03aa and
        // 0x03ab. The accented small forms use 0x03ac to 0x03ce, plus 0x0390 and 0x03b0. No single
        // offset links the accented pairs, unlike the plain letters below.
        keysymUnicode.put("Greek_EPSILONaccent", 0x0388);
        keysymUnicode.put("Greek_ETAaccent", 0x0389);
        keysymUnicode.put("Greek_IOTAaccent", 0x038a);
        keysymUnicode.put("Greek_IOTAdieresis", 0x03aa);
        keysymUnicode.put("Greek_OMICRONaccent", 0x038c);
        keysymUnicode.put("Greek_UPSILONaccent", 0x038e);
        keysymUnicode.put("Greek_UPSILONdieresis", 0x03ab);
        keysymUnicode.put("Greek_OMEGAaccent", 0x038f);
        keysymUnicode.put("Greek_accentdieresis", 0x0385);
        keysymUnicode.put("Greek_horizbar", 0x2015);
        keysymUnicode.put("Greek_alphaaccent", 0x03ac);
        keysymUnicode.put("Greek_epsilonaccent", 0x03ad);
        keysymUnicode.put("Greek_etaaccent", 0x03ae);
        keysymUnicode.put("Greek_iotaaccent", 0x03af);
        keysymUnicode.put("Greek_iotadieresis", 0x03ca);
        keysymUnicode.put("Greek_iotaaccentdieresis", 0x0390);
        keysymUnicode.put("Greek_omicronaccent", 0x03cc);
        keysymUnicode.put("Greek_upsilonaccent", 0x03cd);
        keysymUnicode.put("Greek_upsilondieresis", 0x03cb);
        keysymUnicode.put("Greek_upsilonaccentdieresis", 0x03b0);
        keysymUnicode.put("Greek_omegaaccent", 0x03ce);
        // Plain capitals start at 0x0391, and each small counterpart below is 0x20 higher:
        // "Greek_ALPHA" 0x0391 with "Greek_alpha" 0x03b1, and "Greek_OMEGA" 0x03a9 with
        // "Greek_omega" 0x03c9.
        keysymUnicode.put("Greek_ALPHA", 0x0391);
        keysymUnicode.put("Greek_BETA", 0x0392);
        keysymUnicode.put("Greek_GAMMA", 0x0393);
        keysymUnicode.put("Greek_DELTA", 0x0394);
        keysymUnicode.put("Greek_EPSILON", 0x0395);
        keysymUnicode.put("Greek_ZETA", 0x0396);
        keysymUnicode.put("Greek_ETA", 0x0397);
        keysymUnicode.put("Greek_THETA", 0x0398);
        keysymUnicode.put("Greek_IOTA", 0x0399);
        keysymUnicode.put("Greek_KAPPA", 0x039a);
        // "Greek_LAMDA" and "Greek_LAMBDA" are two spellings with the same value 0x039b, and the
        // small pair below repeats this at 0x03bb. Each such character gets one reverse name,
        // decided by HashMap iteration in the inversion loop.
        keysymUnicode.put("Greek_LAMDA", 0x039b);
        keysymUnicode.put("Greek_LAMBDA", 0x039b);
        keysymUnicode.put("Greek_MU", 0x039c);
        keysymUnicode.put("Greek_NU", 0x039d);
        keysymUnicode.put("Greek_XI", 0x039e);
        keysymUnicode.put("Greek_OMICRON", 0x039f);
        keysymUnicode.put("Greek_PI", 0x03a0);
        keysymUnicode.put("Greek_RHO", 0x03a1);
        // "Greek_SIGMA" jumps from 0x03a1 to 0x03a3, so 0x03a2 has no capital name. On the small
        // side, 0x03a2 + 0x20 = 0x03c2 is "Greek_finalsmallsigma", between "Greek_rho" 0x03c1 and
        // "Greek_sigma" 0x03c3.
        keysymUnicode.put("Greek_SIGMA", 0x03a3);
        keysymUnicode.put("Greek_TAU", 0x03a4);
        keysymUnicode.put("Greek_UPSILON", 0x03a5);
        keysymUnicode.put("Greek_PHI", 0x03a6);
        keysymUnicode.put("Greek_CHI", 0x03a7);
        keysymUnicode.put("Greek_PSI", 0x03a8);
        keysymUnicode.put("Greek_OMEGA", 0x03a9);
        keysymUnicode.put("Greek_alpha", 0x03b1);
        keysymUnicode.put("Greek_beta", 0x03b2);
        keysymUnicode.put("Greek_gamma", 0x03b3);
        keysymUnicode.put("Greek_delta", 0x03b4);
        keysymUnicode.put("Greek_epsilon", 0x03b5);
        keysymUnicode.put("Greek_zeta", 0x03b6);
        keysymUnicode.put("Greek_eta", 0x03b7);
        keysymUnicode.put("Greek_theta", 0x03b8);
        keysymUnicode.put("Greek_iota", 0x03b9);
        keysymUnicode.put("Greek_kappa", 0x03ba);
        keysymUnicode.put("Greek_lamda", 0x03bb);
        keysymUnicode.put("Greek_lambda", 0x03bb);
        keysymUnicode.put("Greek_mu", 0x03bc);
        keysymUnicode.put("Greek_nu", 0x03bd);
        keysymUnicode.put("Greek_xi", 0x03be);
        keysymUnicode.put("Greek_omicron", 0x03bf);
        keysymUnicode.put("Greek_pi", 0x03c0);
        keysymUnicode.put("Greek_rho", 0x03c1);
        keysymUnicode.put("Greek_sigma", 0x03c3);
        keysymUnicode.put("Greek_finalsmallsigma", 0x03c2);
        keysymUnicode.put("Greek_tau", 0x03c4);
        keysymUnicode.put("Greek_upsilon", 0x03c5);
        keysymUnicode.put("Greek_phi", 0x03c6);
        keysymUnicode.put("Greek_chi", 0x03c7);
        keysymUnicode.put("Greek_psi", 0x03c8);
        keysymUnicode.put("Greek_omega", 0x03c9);
        // technical
        keysymUnicode.put("leftradical", 0x23b7);
        // Code points in this group are spread over the 0x21xx, 0x22xx and 0x23xx ranges. Nothing
        // depends on their order, and each still inverts to a one-char key.
        keysymUnicode.put("topintegral", 0x2320);
        keysymUnicode.put("botintegral", 0x2321);
        keysymUnicode.put("topleftsqbracket", 0x23a1);
        keysymUnicode.put("botleftsqbracket", 0x23a3);
        keysymUnicode.put("toprightsqbracket", 0x23a4);
        keysymUnicode.put("botrightsqbracket", 0x23a6);
        keysymUnicode.put("topleftparens", 0x239b);
        keysymUnicode.put("botleftparens", 0x239d);
        keysymUnicode.put("toprightparens", 0x239e);
        keysymUnicode.put("botrightparens", 0x23a0);
        keysymUnicode.put("leftmiddlecurlybrace", 0x23a8);
        keysymUnicode.put("rightmiddlecurlybrace", 0x23ac);
        keysymUnicode.put("lessthanequal", 0x2264);
        keysymUnicode.put("notequal", 0x2260);
        keysymUnicode.put("greaterthanequal", 0x2265);
        keysymUnicode.put("integral", 0x222b);
        keysymUnicode.put("therefore", 0x2234);
        keysymUnicode.put("variation", 0x221d);
        keysymUnicode.put("infinity", 0x221e);
        keysymUnicode.put("nabla", 0x2207);
        keysymUnicode.put("approximate", 0x223c);
        keysymUnicode.put("similarequal", 0x2243);
        keysymUnicode.put("ifonlyif", 0x21d4);
        keysymUnicode.put("implies", 0x21d2);
        keysymUnicode.put("identical", 0x2261);
        // "radical" at 0x221a has the same value as "squareroot" added later. The two names
        // therefore collide in charName, and only one comes back from get for that character.
        keysymUnicode.put("radical", 0x221a);
        keysymUnicode.put("includedin", 0x2282);
        keysymUnicode.put("includes", 0x2283);
        keysymUnicode.put("intersection", 0x2229);
        keysymUnicode.put("union", 0x222a);
        keysymUnicode.put("logicaland", 0x2227);
        keysymUnicode.put("logicalor", 0x2228);
        keysymUnicode.put("partialderivative", 0x2202);
        // "function" at 0x0192 is a Latin-range code inside the technical list. contains on that
        // character is true, and get returns "function".
        keysymUnicode.put("function", 0x0192);
        keysymUnicode.put("leftarrow", 0x2190);
        keysymUnicode.put("uparrow", 0x2191);
        keysymUnicode.put("rightarrow", 0x2192);
        keysymUnicode.put("downarrow", 0x2193);
        // special
        keysymUnicode.put("soliddiamond", 0x25c6);
        // No entry in the whole table has a value below 0x0020, so contains on a control character
        // such as code 0x0009 is false. Short keys here such as "ht" and "cr" are ordinary map
        // keys whose stored values are 0x2409 and 0x240d.
        keysymUnicode.put("checkerboard", 0x2592);
        keysymUnicode.put("ht", 0x2409);
        keysymUnicode.put("ff", 0x240c);
        keysymUnicode.put("cr", 0x240d);
        keysymUnicode.put("lf", 0x240a);
        keysymUnicode.put("nl", 0x2424);
        keysymUnicode.put("vt", 0x240b);
        keysymUnicode.put("lowrightcorner", 0x2518);
        keysymUnicode.put("uprightcorner", 0x2510);
        keysymUnicode.put("upleftcorner", 0x250c);
        keysymUnicode.put("lowleftcorner", 0x2514);
        keysymUnicode.put("crossinglines", 0x253c);
        // The scan-line names are not in code order. Numbers 1, 3, 7 and 9 take 0x23ba to 0x23bd,
        // while 5 takes 0x2500 among the box-drawing values.
        keysymUnicode.put("horizlinescan1", 0x23ba);
        keysymUnicode.put("horizlinescan3", 0x23bb);
        keysymUnicode.put("horizlinescan5", 0x2500);
        keysymUnicode.put("horizlinescan7", 0x23bc);
        keysymUnicode.put("horizlinescan9", 0x23bd);
        keysymUnicode.put("leftt", 0x251c);
        keysymUnicode.put("rightt", 0x2524);
        keysymUnicode.put("bott", 0x2534);
        keysymUnicode.put("topt", 0x252c);
        keysymUnicode.put("vertbar", 0x2502);
        // publishing
        keysymUnicode.put("emspace", 0x2003);
        // Each space variant here maps to its own code between 0x2002 and 0x200a, none equal to
        // 0x0020. get on these characters returns these names and never "space".
        keysymUnicode.put("enspace", 0x2002);
        keysymUnicode.put("em3space", 0x2004);
        keysymUnicode.put("em4space", 0x2005);
        keysymUnicode.put("digitspace", 0x2007);
        keysymUnicode.put("punctspace", 0x2008);
        keysymUnicode.put("thinspace", 0x2009);
        keysymUnicode.put("hairspace", 0x200a);
        // "emdash" 0x2014, "endash" 0x2013, the later "figdash" 0x2012 and "Greek_horizbar" 0x2015
        // are four neighbouring codes with four distinct names. Each dash character therefore
        // resolves to exactly one of them.
        keysymUnicode.put("emdash", 0x2014);
        keysymUnicode.put("endash", 0x2013);
        keysymUnicode.put("ellipsis", 0x2026);
        keysymUnicode.put("doubbaselinedot", 0x2025);
        // "onethird" 0x2153 through "fivesixths" 0x215a, and "oneeighth" 0x215b through
        // "seveneighths" 0x215e, are consecutive. "onequarter", "onehalf" and "threequarters" come
        // from the first group at 0x00bc to 0x00be.
        keysymUnicode.put("onethird", 0x2153);
        keysymUnicode.put("twothirds", 0x2154);
        keysymUnicode.put("onefifth", 0x2155);
        keysymUnicode.put("twofifths", 0x2156);
        keysymUnicode.put("threefifths", 0x2157);
        keysymUnicode.put("fourfifths", 0x2158);
        keysymUnicode.put("onesixth", 0x2159);
        keysymUnicode.put("fivesixths", 0x215a);
        keysymUnicode.put("careof", 0x2105);
        keysymUnicode.put("figdash", 0x2012);
        keysymUnicode.put("oneeighth", 0x215b);
        keysymUnicode.put("threeeighths", 0x215c);
        keysymUnicode.put("fiveeighths", 0x215d);
        keysymUnicode.put("seveneighths", 0x215e);
        keysymUnicode.put("trademark", 0x2122);
        // "leftsinglequotemark" 0x2018 is a different code from "apostrophe" 0x0027 and "grave"
        // 0x0060. A typed ASCII apostrophe therefore returns "apostrophe", and only the
        // typographic mark returns this name.
        keysymUnicode.put("leftsinglequotemark", 0x2018);
        keysymUnicode.put("rightsinglequotemark", 0x2019);
        keysymUnicode.put("leftdoublequotemark", 0x201c);
        keysymUnicode.put("rightdoublequotemark", 0x201d);
        keysymUnicode.put("prescription", 0x211e);
        keysymUnicode.put("permille", 0x2030);
        keysymUnicode.put("minutes", 0x2032);
        keysymUnicode.put("seconds", 0x2033);
        keysymUnicode.put("latincross", 0x271d);
        keysymUnicode.put("club", 0x2663);
        keysymUnicode.put("diamond", 0x2666);
        keysymUnicode.put("heart", 0x2665);
        keysymUnicode.put("maltesecross", 0x2720);
        keysymUnicode.put("dagger", 0x2020);
        keysymUnicode.put("doubledagger", 0x2021);
        keysymUnicode.put("checkmark", 0x2713);
        keysymUnicode.put("ballotcross", 0x2717);
        keysymUnicode.put("musicalsharp", 0x266f);
        keysymUnicode.put("musicalflat", 0x266d);
        keysymUnicode.put("malesymbol", 0x2642);
        keysymUnicode.put("femalesymbol", 0x2640);
        keysymUnicode.put("telephone", 0x260e);
        keysymUnicode.put("telephonerecorder", 0x2315);
        keysymUnicode.put("phonographcopyright", 0x2117);
        keysymUnicode.put("caret", 0x2038);
        keysymUnicode.put("singlelowquotemark", 0x201a);
        keysymUnicode.put("doublelowquotemark", 0x201e);
        // APL
        keysymUnicode.put("downtack", 0x22a4);
        // "downtack" 0x22a4 and "uptack" 0x22a5 are adjacent codes, as are "righttack" 0x22a2 and
        // "lefttack" 0x22a3. get on the character with code 0x22a4 returns "downtack".
        keysymUnicode.put("downstile", 0x230a);
        keysymUnicode.put("jot", 0x2218);
        keysymUnicode.put("quad", 0x2395);
        keysymUnicode.put("uptack", 0x22a5);
        keysymUnicode.put("circle", 0x25cb);
        keysymUnicode.put("upstile", 0x2308);
        keysymUnicode.put("lefttack", 0x22a3);
        keysymUnicode.put("righttack", 0x22a2);
        // hebrew
        keysymUnicode.put("hebrew_doublelowline", 0x2017);
        // Letters run without gaps from "hebrew_aleph" 0x05d0 to "hebrew_taw" 0x05ea. Each final
        // form is one code below its regular form: "hebrew_finalkaph" 0x05da before "hebrew_kaph"
        // 0x05db, and "hebrew_finalpe" 0x05e3 before "hebrew_pe" 0x05e4.
        keysymUnicode.put("hebrew_aleph", 0x05d0);
        keysymUnicode.put("hebrew_bet", 0x05d1);
        keysymUnicode.put("hebrew_gimel", 0x05d2);
        keysymUnicode.put("hebrew_dalet", 0x05d3);
        keysymUnicode.put("hebrew_he", 0x05d4);
        keysymUnicode.put("hebrew_waw", 0x05d5);
        keysymUnicode.put("hebrew_zain", 0x05d6);
        keysymUnicode.put("hebrew_chet", 0x05d7);
        keysymUnicode.put("hebrew_tet", 0x05d8);
        keysymUnicode.put("hebrew_yod", 0x05d9);
        keysymUnicode.put("hebrew_finalkaph", 0x05da);
        keysymUnicode.put("hebrew_kaph", 0x05db);
        keysymUnicode.put("hebrew_lamed", 0x05dc);
        keysymUnicode.put("hebrew_finalmem", 0x05dd);
        keysymUnicode.put("hebrew_mem", 0x05de);
        keysymUnicode.put("hebrew_finalnun", 0x05df);
        keysymUnicode.put("hebrew_nun", 0x05e0);
        keysymUnicode.put("hebrew_samech", 0x05e1);
        keysymUnicode.put("hebrew_ayin", 0x05e2);
        keysymUnicode.put("hebrew_finalpe", 0x05e3);
        keysymUnicode.put("hebrew_pe", 0x05e4);
        keysymUnicode.put("hebrew_finalzade", 0x05e5);
        keysymUnicode.put("hebrew_zade", 0x05e6);
        keysymUnicode.put("hebrew_qoph", 0x05e7);
        keysymUnicode.put("hebrew_resh", 0x05e8);
        keysymUnicode.put("hebrew_shin", 0x05e9);
        keysymUnicode.put("hebrew_taw", 0x05ea);
        // thai
        keysymUnicode.put("Thai_kokai", 0x0e01);
        // Consonants run one by one from "Thai_kokai" 0x0e01 to "Thai_honokhuk" 0x0e2e. Each
        // reverse entry is built on its own, so adding or removing a name here changes the result
        // only for its own character.
        keysymUnicode.put("Thai_khokhai", 0x0e02);
        keysymUnicode.put("Thai_khokhuat", 0x0e03);
        keysymUnicode.put("Thai_khokhwai", 0x0e04);
        keysymUnicode.put("Thai_khokhon", 0x0e05);
        keysymUnicode.put("Thai_khorakhang", 0x0e06);
        keysymUnicode.put("Thai_ngongu", 0x0e07);
        keysymUnicode.put("Thai_chochan", 0x0e08);
        keysymUnicode.put("Thai_choching", 0x0e09);
        keysymUnicode.put("Thai_chochang", 0x0e0a);
        keysymUnicode.put("Thai_soso", 0x0e0b);
        keysymUnicode.put("Thai_chochoe", 0x0e0c);
        keysymUnicode.put("Thai_yoying", 0x0e0d);
        keysymUnicode.put("Thai_dochada", 0x0e0e);
        keysymUnicode.put("Thai_topatak", 0x0e0f);
        keysymUnicode.put("Thai_thothan", 0x0e10);
        keysymUnicode.put("Thai_thonangmontho", 0x0e11);
        keysymUnicode.put("Thai_thophuthao", 0x0e12);
        keysymUnicode.put("Thai_nonen", 0x0e13);
        keysymUnicode.put("Thai_dodek", 0x0e14);
        keysymUnicode.put("Thai_totao", 0x0e15);
        keysymUnicode.put("Thai_thothung", 0x0e16);
        keysymUnicode.put("Thai_thothahan", 0x0e17);
        keysymUnicode.put("Thai_thothong", 0x0e18);
        keysymUnicode.put("Thai_nonu", 0x0e19);
        keysymUnicode.put("Thai_bobaimai", 0x0e1a);
        keysymUnicode.put("Thai_popla", 0x0e1b);
        keysymUnicode.put("Thai_phophung", 0x0e1c);
        keysymUnicode.put("Thai_fofa", 0x0e1d);
        keysymUnicode.put("Thai_phophan", 0x0e1e);
        keysymUnicode.put("Thai_fofan", 0x0e1f);
        keysymUnicode.put("Thai_phosamphao", 0x0e20);
        keysymUnicode.put("Thai_moma", 0x0e21);
        keysymUnicode.put("Thai_yoyak", 0x0e22);
        keysymUnicode.put("Thai_rorua", 0x0e23);
        keysymUnicode.put("Thai_ru", 0x0e24);
        keysymUnicode.put("Thai_loling", 0x0e25);
        keysymUnicode.put("Thai_lu", 0x0e26);
        keysymUnicode.put("Thai_wowaen", 0x0e27);
        keysymUnicode.put("Thai_sosala", 0x0e28);
        keysymUnicode.put("Thai_sorusi", 0x0e29);
        keysymUnicode.put("Thai_sosua", 0x0e2a);
        keysymUnicode.put("Thai_hohip", 0x0e2b);
        keysymUnicode.put("Thai_lochula", 0x0e2c);
        keysymUnicode.put("Thai_oang", 0x0e2d);
        keysymUnicode.put("Thai_honokhuk", 0x0e2e);
        keysymUnicode.put("Thai_paiyannoi", 0x0e2f);
        keysymUnicode.put("Thai_saraa", 0x0e30);
        keysymUnicode.put("Thai_maihanakat", 0x0e31);
        keysymUnicode.put("Thai_saraaa", 0x0e32);
        keysymUnicode.put("Thai_saraam", 0x0e33);
        keysymUnicode.put("Thai_sarai", 0x0e34);
        keysymUnicode.put("Thai_saraii", 0x0e35);
        keysymUnicode.put("Thai_saraue", 0x0e36);
        keysymUnicode.put("Thai_sarauee", 0x0e37);
        keysymUnicode.put("Thai_sarau", 0x0e38);
        keysymUnicode.put("Thai_sarauu", 0x0e39);
        // After "Thai_phinthu" at 0x0e3a the values jump to "Thai_baht" at 0x0e3f. Codes 0x0e3b to
        // 0x0e3e have no name, so contains returns false on them.
        keysymUnicode.put("Thai_phinthu", 0x0e3a);
        keysymUnicode.put("Thai_baht", 0x0e3f);
        keysymUnicode.put("Thai_sarae", 0x0e40);
        keysymUnicode.put("Thai_saraae", 0x0e41);
        keysymUnicode.put("Thai_sarao", 0x0e42);
        keysymUnicode.put("Thai_saraaimaimuan", 0x0e43);
        keysymUnicode.put("Thai_saraaimaimalai", 0x0e44);
        keysymUnicode.put("Thai_lakkhangyao", 0x0e45);
        keysymUnicode.put("Thai_maiyamok", 0x0e46);
        keysymUnicode.put("Thai_maitaikhu", 0x0e47);
        keysymUnicode.put("Thai_maiek", 0x0e48);
        keysymUnicode.put("Thai_maitho", 0x0e49);
        keysymUnicode.put("Thai_maitri", 0x0e4a);
        keysymUnicode.put("Thai_maichattawa", 0x0e4b);
        keysymUnicode.put("Thai_thanthakhat", 0x0e4c);
        keysymUnicode.put("Thai_nikhahit", 0x0e4d);
        // Digits follow value = 0x0e50 + digit, from "Thai_leksun" 0x0e50 to "Thai_lekkao" 0x0e59.
        // "Thai_nikhahit" at 0x0e4d comes just before them, leaving 0x0e4e and 0x0e4f unnamed.
        keysymUnicode.put("Thai_leksun", 0x0e50);
        keysymUnicode.put("Thai_leknung", 0x0e51);
        keysymUnicode.put("Thai_leksong", 0x0e52);
        keysymUnicode.put("Thai_leksam", 0x0e53);
        keysymUnicode.put("Thai_leksi", 0x0e54);
        keysymUnicode.put("Thai_lekha", 0x0e55);
        keysymUnicode.put("Thai_lekhok", 0x0e56);
        keysymUnicode.put("Thai_lekchet", 0x0e57);
        keysymUnicode.put("Thai_lekpaet", 0x0e58);
        keysymUnicode.put("Thai_lekkao", 0x0e59);
        // armenian
        keysymUnicode.put("Armenian_ligature_ew", 0x0587);
        // Punctuation comes in alias pairs that share a code: "Armenian_full_stop" and
        // "Armenian_verjaket" are both 0x0589. The separation mark, hyphen, exclam, accent and
        // question pairs below work the same way. For each pair, charName keeps one of the two
        // names.
        keysymUnicode.put("Armenian_full_stop", 0x0589);
        keysymUnicode.put("Armenian_verjaket", 0x0589);
        keysymUnicode.put("Armenian_separation_mark", 0x055d);
        keysymUnicode.put("Armenian_but", 0x055d);
        keysymUnicode.put("Armenian_hyphen", 0x058a);
        keysymUnicode.put("Armenian_yentamna", 0x058a);
        keysymUnicode.put("Armenian_exclam", 0x055c);
        keysymUnicode.put("Armenian_amanak", 0x055c);
        keysymUnicode.put("Armenian_accent", 0x055b);
        keysymUnicode.put("Armenian_shesht", 0x055b);
        keysymUnicode.put("Armenian_question", 0x055e);
        keysymUnicode.put("Armenian_paruyk", 0x055e);
        // Letters alternate capital and small, and the small code is the capital plus 0x30.
        // "Armenian_AYB" 0x0531 pairs with "Armenian_ayb" 0x0561, and "Armenian_FE" 0x0556 with
        // "Armenian_fe" 0x0586.
        keysymUnicode.put("Armenian_AYB", 0x0531);
        keysymUnicode.put("Armenian_ayb", 0x0561);
        keysymUnicode.put("Armenian_BEN", 0x0532);
        keysymUnicode.put("Armenian_ben", 0x0562);
        keysymUnicode.put("Armenian_GIM", 0x0533);
        keysymUnicode.put("Armenian_gim", 0x0563);
        keysymUnicode.put("Armenian_DA", 0x0534);
        keysymUnicode.put("Armenian_da", 0x0564);
        keysymUnicode.put("Armenian_YECH", 0x0535);
        keysymUnicode.put("Armenian_yech", 0x0565);
        keysymUnicode.put("Armenian_ZA", 0x0536);
        keysymUnicode.put("Armenian_za", 0x0566);
        keysymUnicode.put("Armenian_E", 0x0537);
        keysymUnicode.put("Armenian_e", 0x0567);
        keysymUnicode.put("Armenian_AT", 0x0538);
        keysymUnicode.put("Armenian_at", 0x0568);
        keysymUnicode.put("Armenian_TO", 0x0539);
        keysymUnicode.put("Armenian_to", 0x0569);
        keysymUnicode.put("Armenian_ZHE", 0x053a);
        keysymUnicode.put("Armenian_zhe", 0x056a);
        keysymUnicode.put("Armenian_INI", 0x053b);
        keysymUnicode.put("Armenian_ini", 0x056b);
        keysymUnicode.put("Armenian_LYUN", 0x053c);
        keysymUnicode.put("Armenian_lyun", 0x056c);
        keysymUnicode.put("Armenian_KHE", 0x053d);
        keysymUnicode.put("Armenian_khe", 0x056d);
        keysymUnicode.put("Armenian_TSA", 0x053e);
        keysymUnicode.put("Armenian_tsa", 0x056e);
        keysymUnicode.put("Armenian_KEN", 0x053f);
        keysymUnicode.put("Armenian_ken", 0x056f);
        keysymUnicode.put("Armenian_HO", 0x0540);
        keysymUnicode.put("Armenian_ho", 0x0570);
        keysymUnicode.put("Armenian_DZA", 0x0541);
        keysymUnicode.put("Armenian_dza", 0x0571);
        keysymUnicode.put("Armenian_GHAT", 0x0542);
        keysymUnicode.put("Armenian_ghat", 0x0572);
        keysymUnicode.put("Armenian_TCHE", 0x0543);
        keysymUnicode.put("Armenian_tche", 0x0573);
        keysymUnicode.put("Armenian_MEN", 0x0544);
        keysymUnicode.put("Armenian_men", 0x0574);
        keysymUnicode.put("Armenian_HI", 0x0545);
        keysymUnicode.put("Armenian_hi", 0x0575);
        keysymUnicode.put("Armenian_NU", 0x0546);
        keysymUnicode.put("Armenian_nu", 0x0576);
        keysymUnicode.put("Armenian_SHA", 0x0547);
        keysymUnicode.put("Armenian_sha", 0x0577);
        keysymUnicode.put("Armenian_VO", 0x0548);
        keysymUnicode.put("Armenian_vo", 0x0578);
        keysymUnicode.put("Armenian_CHA", 0x0549);
        keysymUnicode.put("Armenian_cha", 0x0579);
        keysymUnicode.put("Armenian_PE", 0x054a);
        keysymUnicode.put("Armenian_pe", 0x057a);
        keysymUnicode.put("Armenian_JE", 0x054b);
        keysymUnicode.put("Armenian_je", 0x057b);
        keysymUnicode.put("Armenian_RA", 0x054c);
        keysymUnicode.put("Armenian_ra", 0x057c);
        keysymUnicode.put("Armenian_SE", 0x054d);
        keysymUnicode.put("Armenian_se", 0x057d);
        keysymUnicode.put("Armenian_VEV", 0x054e);
        keysymUnicode.put("Armenian_vev", 0x057e);
        keysymUnicode.put("Armenian_TYUN", 0x054f);
        keysymUnicode.put("Armenian_tyun", 0x057f);
        keysymUnicode.put("Armenian_RE", 0x0550);
        keysymUnicode.put("Armenian_re", 0x0580);
        keysymUnicode.put("Armenian_TSO", 0x0551);
        keysymUnicode.put("Armenian_tso", 0x0581);
        keysymUnicode.put("Armenian_VYUN", 0x0552);
        keysymUnicode.put("Armenian_vyun", 0x0582);
        keysymUnicode.put("Armenian_PYUR", 0x0553);
        keysymUnicode.put("Armenian_pyur", 0x0583);
        keysymUnicode.put("Armenian_KE", 0x0554);
        keysymUnicode.put("Armenian_ke", 0x0584);
        keysymUnicode.put("Armenian_O", 0x0555);
        keysymUnicode.put("Armenian_o", 0x0585);
        keysymUnicode.put("Armenian_FE", 0x0556);
        keysymUnicode.put("Armenian_fe", 0x0586);
        // "Armenian_apostrophe" at 0x055a closes the group, below the other Armenian punctuation
        // codes listed at its start.
        keysymUnicode.put("Armenian_apostrophe", 0x055a);
        // georgian
        keysymUnicode.put("Georgian_an", 0x10d0);
        // Georgian letters run without gaps from "Georgian_an" 0x10d0 to "Georgian_fi" 0x10f6, one
        // name per code and with no case pairs.
        keysymUnicode.put("Georgian_ban", 0x10d1);
        keysymUnicode.put("Georgian_gan", 0x10d2);
        keysymUnicode.put("Georgian_don", 0x10d3);
        keysymUnicode.put("Georgian_en", 0x10d4);
        keysymUnicode.put("Georgian_vin", 0x10d5);
        keysymUnicode.put("Georgian_zen", 0x10d6);
        keysymUnicode.put("Georgian_tan", 0x10d7);
        keysymUnicode.put("Georgian_in", 0x10d8);
        keysymUnicode.put("Georgian_kan", 0x10d9);
        keysymUnicode.put("Georgian_las", 0x10da);
        keysymUnicode.put("Georgian_man", 0x10db);
        keysymUnicode.put("Georgian_nar", 0x10dc);
        keysymUnicode.put("Georgian_on", 0x10dd);
        keysymUnicode.put("Georgian_par", 0x10de);
        keysymUnicode.put("Georgian_zhar", 0x10df);
        keysymUnicode.put("Georgian_rae", 0x10e0);
        keysymUnicode.put("Georgian_san", 0x10e1);
        keysymUnicode.put("Georgian_tar", 0x10e2);
        keysymUnicode.put("Georgian_un", 0x10e3);
        keysymUnicode.put("Georgian_phar", 0x10e4);
        keysymUnicode.put("Georgian_khar", 0x10e5);
        keysymUnicode.put("Georgian_ghan", 0x10e6);
        keysymUnicode.put("Georgian_qar", 0x10e7);
        keysymUnicode.put("Georgian_shin", 0x10e8);
        keysymUnicode.put("Georgian_chin", 0x10e9);
        keysymUnicode.put("Georgian_can", 0x10ea);
        keysymUnicode.put("Georgian_jil", 0x10eb);
        keysymUnicode.put("Georgian_cil", 0x10ec);
        keysymUnicode.put("Georgian_char", 0x10ed);
        keysymUnicode.put("Georgian_xan", 0x10ee);
        keysymUnicode.put("Georgian_jhan", 0x10ef);
        keysymUnicode.put("Georgian_hae", 0x10f0);
        keysymUnicode.put("Georgian_he", 0x10f1);
        keysymUnicode.put("Georgian_hie", 0x10f2);
        keysymUnicode.put("Georgian_we", 0x10f3);
        keysymUnicode.put("Georgian_har", 0x10f4);
        keysymUnicode.put("Georgian_hoe", 0x10f5);
        keysymUnicode.put("Georgian_fi", 0x10f6);
        // azeri (and other turkic or caucasian languages)
        keysymUnicode.put("Xabovedot", 0x1e8a);
        // Capitals and small letters here do not share one offset. "Xabovedot" 0x1e8a pairs with
        // 0x1e8b and "Ibreve" 0x012c with 0x012d. "Obarred" 0x019f pairs with "obarred" 0x0275,
        // and "EZH" 0x01b7 with "ezh" 0x0292.
        keysymUnicode.put("Ibreve", 0x012c);
        keysymUnicode.put("Zstroke", 0x01b5);
        keysymUnicode.put("Gcaron", 0x01e6);
        keysymUnicode.put("Ocaron", 0x01d1);
        keysymUnicode.put("Obarred", 0x019f);
        keysymUnicode.put("xabovedot", 0x1e8b);
        keysymUnicode.put("ibreve", 0x012d);
        keysymUnicode.put("zstroke", 0x01b6);
        keysymUnicode.put("gcaron", 0x01e7);
        keysymUnicode.put("ocaron", 0x01d2);
        keysymUnicode.put("obarred", 0x0275);
        // "SCHWA" and "schwa" are separate names from "Cyrillic_SCHWA" and "Cyrillic_schwa". They
        // use the Latin-range codes 0x018f and 0x0259 instead of 0x04d8 and 0x04d9, so the two
        // sets produce different characters and do not collide in charName.
        keysymUnicode.put("SCHWA", 0x018f);
        keysymUnicode.put("schwa", 0x0259);
        keysymUnicode.put("EZH", 0x01b7);
        keysymUnicode.put("ezh", 0x0292);
        // vietnamese
        keysymUnicode.put("Lbelowdot", 0x1e36);
        // Capital and small alternate, with the small form at capital + 1, for example "Abelowdot"
        // 0x1ea0 and "abelowdot" 0x1ea1. Letters with two marks, such as "Acircumflexacute"
        // 0x1ea4, have a single code of their own, so each still inverts to a one-char key.
        keysymUnicode.put("lbelowdot", 0x1e37);
        keysymUnicode.put("Abelowdot", 0x1ea0);
        keysymUnicode.put("abelowdot", 0x1ea1);
        keysymUnicode.put("Ahook", 0x1ea2);
        keysymUnicode.put("ahook", 0x1ea3);
        keysymUnicode.put("Acircumflexacute", 0x1ea4);
        keysymUnicode.put("acircumflexacute", 0x1ea5);
        keysymUnicode.put("Acircumflexgrave", 0x1ea6);
        keysymUnicode.put("acircumflexgrave", 0x1ea7);
        keysymUnicode.put("Acircumflexhook", 0x1ea8);
        keysymUnicode.put("acircumflexhook", 0x1ea9);
        keysymUnicode.put("Acircumflextilde", 0x1eaa);
        keysymUnicode.put("acircumflextilde", 0x1eab);
        keysymUnicode.put("Acircumflexbelowdot", 0x1eac);
        keysymUnicode.put("acircumflexbelowdot", 0x1ead);
        keysymUnicode.put("Abreveacute", 0x1eae);
        keysymUnicode.put("abreveacute", 0x1eaf);
        keysymUnicode.put("Abrevegrave", 0x1eb0);
        keysymUnicode.put("abrevegrave", 0x1eb1);
        keysymUnicode.put("Abrevehook", 0x1eb2);
        keysymUnicode.put("abrevehook", 0x1eb3);
        keysymUnicode.put("Abrevetilde", 0x1eb4);
        keysymUnicode.put("abrevetilde", 0x1eb5);
        keysymUnicode.put("Abrevebelowdot", 0x1eb6);
        keysymUnicode.put("abrevebelowdot", 0x1eb7);
        keysymUnicode.put("Ebelowdot", 0x1eb8);
        keysymUnicode.put("ebelowdot", 0x1eb9);
        keysymUnicode.put("Ehook", 0x1eba);
        keysymUnicode.put("ehook", 0x1ebb);
        keysymUnicode.put("Etilde", 0x1ebc);
        keysymUnicode.put("etilde", 0x1ebd);
        keysymUnicode.put("Ecircumflexacute", 0x1ebe);
        keysymUnicode.put("ecircumflexacute", 0x1ebf);
        keysymUnicode.put("Ecircumflexgrave", 0x1ec0);
        keysymUnicode.put("ecircumflexgrave", 0x1ec1);
        keysymUnicode.put("Ecircumflexhook", 0x1ec2);
        keysymUnicode.put("ecircumflexhook", 0x1ec3);
        keysymUnicode.put("Ecircumflextilde", 0x1ec4);
        keysymUnicode.put("ecircumflextilde", 0x1ec5);
        keysymUnicode.put("Ecircumflexbelowdot", 0x1ec6);
        keysymUnicode.put("ecircumflexbelowdot", 0x1ec7);
        keysymUnicode.put("Ihook", 0x1ec8);
        keysymUnicode.put("ihook", 0x1ec9);
        keysymUnicode.put("Ibelowdot", 0x1eca);
        keysymUnicode.put("ibelowdot", 0x1ecb);
        keysymUnicode.put("Obelowdot", 0x1ecc);
        keysymUnicode.put("obelowdot", 0x1ecd);
        keysymUnicode.put("Ohook", 0x1ece);
        keysymUnicode.put("ohook", 0x1ecf);
        keysymUnicode.put("Ocircumflexacute", 0x1ed0);
        keysymUnicode.put("ocircumflexacute", 0x1ed1);
        keysymUnicode.put("Ocircumflexgrave", 0x1ed2);
        keysymUnicode.put("ocircumflexgrave", 0x1ed3);
        keysymUnicode.put("Ocircumflexhook", 0x1ed4);
        keysymUnicode.put("ocircumflexhook", 0x1ed5);
        keysymUnicode.put("Ocircumflextilde", 0x1ed6);
        keysymUnicode.put("ocircumflextilde", 0x1ed7);
        keysymUnicode.put("Ocircumflexbelowdot", 0x1ed8);
        keysymUnicode.put("ocircumflexbelowdot", 0x1ed9);
        keysymUnicode.put("Ohornacute", 0x1eda);
        keysymUnicode.put("ohornacute", 0x1edb);
        keysymUnicode.put("Ohorngrave", 0x1edc);
        keysymUnicode.put("ohorngrave", 0x1edd);
        keysymUnicode.put("Ohornhook", 0x1ede);
        keysymUnicode.put("ohornhook", 0x1edf);
        keysymUnicode.put("Ohorntilde", 0x1ee0);
        keysymUnicode.put("ohorntilde", 0x1ee1);
        keysymUnicode.put("Ohornbelowdot", 0x1ee2);
        keysymUnicode.put("ohornbelowdot", 0x1ee3);
        keysymUnicode.put("Ubelowdot", 0x1ee4);
        keysymUnicode.put("ubelowdot", 0x1ee5);
        keysymUnicode.put("Uhook", 0x1ee6);
        keysymUnicode.put("uhook", 0x1ee7);
        keysymUnicode.put("Uhornacute", 0x1ee8);
        keysymUnicode.put("uhornacute", 0x1ee9);
        keysymUnicode.put("Uhorngrave", 0x1eea);
        keysymUnicode.put("uhorngrave", 0x1eeb);
        keysymUnicode.put("Uhornhook", 0x1eec);
        keysymUnicode.put("uhornhook", 0x1eed);
        keysymUnicode.put("Uhorntilde", 0x1eee);
        keysymUnicode.put("uhorntilde", 0x1eef);
        keysymUnicode.put("Uhornbelowdot", 0x1ef0);
        keysymUnicode.put("uhornbelowdot", 0x1ef1);
        // "Ybelowdot" resumes at 0x1ef4 after a jump. Codes 0x1ef2 and 0x1ef3 belong to "Ygrave"
        // and "ygrave" in the latin8 group earlier, and this split across groups has no effect on
        // either map.
        keysymUnicode.put("Ybelowdot", 0x1ef4);
        keysymUnicode.put("ybelowdot", 0x1ef5);
        keysymUnicode.put("Yhook", 0x1ef6);
        keysymUnicode.put("yhook", 0x1ef7);
        keysymUnicode.put("Ytilde", 0x1ef8);
        keysymUnicode.put("ytilde", 0x1ef9);
        keysymUnicode.put("Ohorn", 0x01a0); // U+01A0 LATIN CAPITAL LETTER O WITH HORN
        keysymUnicode.put("ohorn", 0x01a1); // U+01A1 LATIN SMALL LETTER O WITH HORN
        keysymUnicode.put("Uhorn", 0x01af); // U+01AF LATIN CAPITAL LETTER U WITH HORN
        keysymUnicode.put("uhorn", 0x01b0); // U+01B0 LATIN SMALL LETTER U WITH HORN

        // Currency signs occupy the contiguous range 0x20a0 to 0x20ac. get on the character with
        // code 0x20ac returns "EuroSign".
        keysymUnicode.put("EcuSign", 0x20a0);
        keysymUnicode.put("ColonSign", 0x20a1);
        keysymUnicode.put("CruzeiroSign", 0x20a2);
        keysymUnicode.put("FFrancSign", 0x20a3);
        keysymUnicode.put("LiraSign", 0x20a4);
        keysymUnicode.put("MillSign", 0x20a5);
        keysymUnicode.put("NairaSign", 0x20a6);
        keysymUnicode.put("PesetaSign", 0x20a7);
        keysymUnicode.put("RupeeSign", 0x20a8);
        keysymUnicode.put("WonSign", 0x20a9);
        keysymUnicode.put("NewSheqelSign", 0x20aa);
        keysymUnicode.put("DongSign", 0x20ab);
        keysymUnicode.put("EuroSign", 0x20ac);

        // Superscript digits other than one, two and three use value = 0x2070 + digit:
        // "zerosuperior" 0x2070, "foursuperior" 0x2074, "ninesuperior" 0x2079. Codes 0x2071 to
        // 0x2073 stay unnamed because those digits come from the first group.
        keysymUnicode.put("zerosuperior", 0x2070);
        keysymUnicode.put("foursuperior", 0x2074);
        keysymUnicode.put("fivesuperior", 0x2075);
        keysymUnicode.put("sixsuperior", 0x2076);
        keysymUnicode.put("sevensuperior", 0x2077);
        keysymUnicode.put("eightsuperior", 0x2078);
        keysymUnicode.put("ninesuperior", 0x2079);
        // Subscript digits use value = 0x2080 + digit with no gap. "zerosubscript" 0x2080 through
        // "ninesubscript" 0x2089 each invert to their own one-char key.
        keysymUnicode.put("zerosubscript", 0x2080);
        keysymUnicode.put("onesubscript", 0x2081);
        keysymUnicode.put("twosubscript", 0x2082);
        keysymUnicode.put("threesubscript", 0x2083);
        keysymUnicode.put("foursubscript", 0x2084);
        keysymUnicode.put("fivesubscript", 0x2085);
        keysymUnicode.put("sixsubscript", 0x2086);
        keysymUnicode.put("sevensubscript", 0x2087);
        keysymUnicode.put("eightsubscript", 0x2088);
        keysymUnicode.put("ninesubscript", 0x2089);
        // "partdifferential" repeats 0x2202 from "partialderivative" in the technical group. Its
        // character therefore has one surviving reverse name, chosen during the inversion loop.
        keysymUnicode.put("partdifferential", 0x2202);
        keysymUnicode.put("emptyset", 0x2205);
        keysymUnicode.put("elementof", 0x2208);
        keysymUnicode.put("notelementof", 0x2209);
        // Mixed-case hex digits in these literals, such as 0x220B and 0x221A, denote the same
        // numbers as lowercase digits would. Only the numeric value reaches Character.toChars,
        // which is why "squareroot" 0x221A collides with "radical" 0x221a.
        keysymUnicode.put("containsas", 0x220B);
        keysymUnicode.put("squareroot", 0x221A);
        keysymUnicode.put("cuberoot", 0x221B);
        keysymUnicode.put("fourthroot", 0x221C);
        keysymUnicode.put("dintegral", 0x222C);
        keysymUnicode.put("tintegral", 0x222D);
        keysymUnicode.put("because", 0x2235);
        keysymUnicode.put("approxeq", 0x2245);
        keysymUnicode.put("notapproxeq", 0x2247);
        keysymUnicode.put("notidentical", 0x2262);
        keysymUnicode.put("stricteq", 0x2263);

        // Braille cells encode dots as bits above the base 0x2800: dot n adds 1 shifted left by n
        // - 1. "braille_blank" is the base itself, and "braille_dots_1" is 0x2801.
        keysymUnicode.put("braille_blank", 0x2800);
        keysymUnicode.put("braille_dots_1", 0x2801);
        keysymUnicode.put("braille_dots_2", 0x2802);
        keysymUnicode.put("braille_dots_12", 0x2803);
        keysymUnicode.put("braille_dots_3", 0x2804);
        keysymUnicode.put("braille_dots_13", 0x2805);
        keysymUnicode.put("braille_dots_23", 0x2806);
        keysymUnicode.put("braille_dots_123", 0x2807);
        keysymUnicode.put("braille_dots_4", 0x2808);
        keysymUnicode.put("braille_dots_14", 0x2809);
        keysymUnicode.put("braille_dots_24", 0x280a);
        keysymUnicode.put("braille_dots_124", 0x280b);
        keysymUnicode.put("braille_dots_34", 0x280c);
        keysymUnicode.put("braille_dots_134", 0x280d);
        keysymUnicode.put("braille_dots_234", 0x280e);
        keysymUnicode.put("braille_dots_1234", 0x280f);
        keysymUnicode.put("braille_dots_5", 0x2810);
        keysymUnicode.put("braille_dots_15", 0x2811);
        keysymUnicode.put("braille_dots_25", 0x2812);
        keysymUnicode.put("braille_dots_125", 0x2813);
        keysymUnicode.put("braille_dots_35", 0x2814);
        // Worked example of the dot rule: "braille_dots_135" is 0x2800 + 0x01 + 0x04 + 0x10 =
        // 0x2815, matching the literal on this line.
        keysymUnicode.put("braille_dots_135", 0x2815);
        keysymUnicode.put("braille_dots_235", 0x2816);
        keysymUnicode.put("braille_dots_1235", 0x2817);
        keysymUnicode.put("braille_dots_45", 0x2818);
        keysymUnicode.put("braille_dots_145", 0x2819);
        keysymUnicode.put("braille_dots_245", 0x281a);
        keysymUnicode.put("braille_dots_1245", 0x281b);
        keysymUnicode.put("braille_dots_345", 0x281c);
        keysymUnicode.put("braille_dots_1345", 0x281d);
        keysymUnicode.put("braille_dots_2345", 0x281e);
        keysymUnicode.put("braille_dots_12345", 0x281f);
        keysymUnicode.put("braille_dots_6", 0x2820);
        keysymUnicode.put("braille_dots_16", 0x2821);
        keysymUnicode.put("braille_dots_26", 0x2822);
        keysymUnicode.put("braille_dots_126", 0x2823);
        keysymUnicode.put("braille_dots_36", 0x2824);
        keysymUnicode.put("braille_dots_136", 0x2825);
        keysymUnicode.put("braille_dots_236", 0x2826);
        keysymUnicode.put("braille_dots_1236", 0x2827);
        keysymUnicode.put("braille_dots_46", 0x2828);
        keysymUnicode.put("braille_dots_146", 0x2829);
        keysymUnicode.put("braille_dots_246", 0x282a);
        keysymUnicode.put("braille_dots_1246", 0x282b);
        keysymUnicode.put("braille_dots_346", 0x282c);
        keysymUnicode.put("braille_dots_1346", 0x282d);
        keysymUnicode.put("braille_dots_2346", 0x282e);
        keysymUnicode.put("braille_dots_12346", 0x282f);
        keysymUnicode.put("braille_dots_56", 0x2830);
        keysymUnicode.put("braille_dots_156", 0x2831);
        keysymUnicode.put("braille_dots_256", 0x2832);
        keysymUnicode.put("braille_dots_1256", 0x2833);
        keysymUnicode.put("braille_dots_356", 0x2834);
        keysymUnicode.put("braille_dots_1356", 0x2835);
        keysymUnicode.put("braille_dots_2356", 0x2836);
        keysymUnicode.put("braille_dots_12356", 0x2837);
        keysymUnicode.put("braille_dots_456", 0x2838);
        keysymUnicode.put("braille_dots_1456", 0x2839);
        keysymUnicode.put("braille_dots_2456", 0x283a);
        keysymUnicode.put("braille_dots_12456", 0x283b);
        keysymUnicode.put("braille_dots_3456", 0x283c);
        keysymUnicode.put("braille_dots_13456", 0x283d);
        keysymUnicode.put("braille_dots_23456", 0x283e);
        keysymUnicode.put("braille_dots_123456", 0x283f);
        keysymUnicode.put("braille_dots_7", 0x2840);
        keysymUnicode.put("braille_dots_17", 0x2841);
        keysymUnicode.put("braille_dots_27", 0x2842);
        keysymUnicode.put("braille_dots_127", 0x2843);
        keysymUnicode.put("braille_dots_37", 0x2844);
        keysymUnicode.put("braille_dots_137", 0x2845);
        keysymUnicode.put("braille_dots_237", 0x2846);
        keysymUnicode.put("braille_dots_1237", 0x2847);
        keysymUnicode.put("braille_dots_47", 0x2848);
        keysymUnicode.put("braille_dots_147", 0x2849);
        keysymUnicode.put("braille_dots_247", 0x284a);
        keysymUnicode.put("braille_dots_1247", 0x284b);
        keysymUnicode.put("braille_dots_347", 0x284c);
        keysymUnicode.put("braille_dots_1347", 0x284d);
        keysymUnicode.put("braille_dots_2347", 0x284e);
        keysymUnicode.put("braille_dots_12347", 0x284f);
        keysymUnicode.put("braille_dots_57", 0x2850);
        keysymUnicode.put("braille_dots_157", 0x2851);
        keysymUnicode.put("braille_dots_257", 0x2852);
        keysymUnicode.put("braille_dots_1257", 0x2853);
        keysymUnicode.put("braille_dots_357", 0x2854);
        keysymUnicode.put("braille_dots_1357", 0x2855);
        keysymUnicode.put("braille_dots_2357", 0x2856);
        keysymUnicode.put("braille_dots_12357", 0x2857);
        keysymUnicode.put("braille_dots_457", 0x2858);
        keysymUnicode.put("braille_dots_1457", 0x2859);
        keysymUnicode.put("braille_dots_2457", 0x285a);
        keysymUnicode.put("braille_dots_12457", 0x285b);
        keysymUnicode.put("braille_dots_3457", 0x285c);
        keysymUnicode.put("braille_dots_13457", 0x285d);
        keysymUnicode.put("braille_dots_23457", 0x285e);
        keysymUnicode.put("braille_dots_123457", 0x285f);
        keysymUnicode.put("braille_dots_67", 0x2860);
        keysymUnicode.put("braille_dots_167", 0x2861);
        keysymUnicode.put("braille_dots_267", 0x2862);
        keysymUnicode.put("braille_dots_1267", 0x2863);
        keysymUnicode.put("braille_dots_367", 0x2864);
        keysymUnicode.put("braille_dots_1367", 0x2865);
        keysymUnicode.put("braille_dots_2367", 0x2866);
        keysymUnicode.put("braille_dots_12367", 0x2867);
        keysymUnicode.put("braille_dots_467", 0x2868);
        keysymUnicode.put("braille_dots_1467", 0x2869);
        keysymUnicode.put("braille_dots_2467", 0x286a);
        keysymUnicode.put("braille_dots_12467", 0x286b);
        keysymUnicode.put("braille_dots_3467", 0x286c);
        keysymUnicode.put("braille_dots_13467", 0x286d);
        keysymUnicode.put("braille_dots_23467", 0x286e);
        keysymUnicode.put("braille_dots_123467", 0x286f);
        keysymUnicode.put("braille_dots_567", 0x2870);
        keysymUnicode.put("braille_dots_1567", 0x2871);
        keysymUnicode.put("braille_dots_2567", 0x2872);
        keysymUnicode.put("braille_dots_12567", 0x2873);
        keysymUnicode.put("braille_dots_3567", 0x2874);
        keysymUnicode.put("braille_dots_13567", 0x2875);
        keysymUnicode.put("braille_dots_23567", 0x2876);
        keysymUnicode.put("braille_dots_123567", 0x2877);
        keysymUnicode.put("braille_dots_4567", 0x2878);
        keysymUnicode.put("braille_dots_14567", 0x2879);
        keysymUnicode.put("braille_dots_24567", 0x287a);
        keysymUnicode.put("braille_dots_124567", 0x287b);
        keysymUnicode.put("braille_dots_34567", 0x287c);
        keysymUnicode.put("braille_dots_134567", 0x287d);
        keysymUnicode.put("braille_dots_234567", 0x287e);
        keysymUnicode.put("braille_dots_1234567", 0x287f);
        // Dot 8 sets bit 0x80, so "braille_dots_8" is 0x2880. The block then continues with the
        // combinations that include dot 8, up to 0x28ff.
        keysymUnicode.put("braille_dots_8", 0x2880);
        keysymUnicode.put("braille_dots_18", 0x2881);
        keysymUnicode.put("braille_dots_28", 0x2882);
        keysymUnicode.put("braille_dots_128", 0x2883);
        keysymUnicode.put("braille_dots_38", 0x2884);
        keysymUnicode.put("braille_dots_138", 0x2885);
        keysymUnicode.put("braille_dots_238", 0x2886);
        keysymUnicode.put("braille_dots_1238", 0x2887);
        keysymUnicode.put("braille_dots_48", 0x2888);
        keysymUnicode.put("braille_dots_148", 0x2889);
        keysymUnicode.put("braille_dots_248", 0x288a);
        keysymUnicode.put("braille_dots_1248", 0x288b);
        keysymUnicode.put("braille_dots_348", 0x288c);
        keysymUnicode.put("braille_dots_1348", 0x288d);
        keysymUnicode.put("braille_dots_2348", 0x288e);
        keysymUnicode.put("braille_dots_12348", 0x288f);
        keysymUnicode.put("braille_dots_58", 0x2890);
        keysymUnicode.put("braille_dots_158", 0x2891);
        keysymUnicode.put("braille_dots_258", 0x2892);
        keysymUnicode.put("braille_dots_1258", 0x2893);
        keysymUnicode.put("braille_dots_358", 0x2894);
        keysymUnicode.put("braille_dots_1358", 0x2895);
        keysymUnicode.put("braille_dots_2358", 0x2896);
        keysymUnicode.put("braille_dots_12358", 0x2897);
        keysymUnicode.put("braille_dots_458", 0x2898);
        keysymUnicode.put("braille_dots_1458", 0x2899);
        keysymUnicode.put("braille_dots_2458", 0x289a);
        keysymUnicode.put("braille_dots_12458", 0x289b);
        keysymUnicode.put("braille_dots_3458", 0x289c);
        keysymUnicode.put("braille_dots_13458", 0x289d);
        keysymUnicode.put("braille_dots_23458", 0x289e);
        keysymUnicode.put("braille_dots_123458", 0x289f);
        keysymUnicode.put("braille_dots_68", 0x28a0);
        keysymUnicode.put("braille_dots_168", 0x28a1);
        keysymUnicode.put("braille_dots_268", 0x28a2);
        keysymUnicode.put("braille_dots_1268", 0x28a3);
        keysymUnicode.put("braille_dots_368", 0x28a4);
        keysymUnicode.put("braille_dots_1368", 0x28a5);
        keysymUnicode.put("braille_dots_2368", 0x28a6);
        keysymUnicode.put("braille_dots_12368", 0x28a7);
        keysymUnicode.put("braille_dots_468", 0x28a8);
        keysymUnicode.put("braille_dots_1468", 0x28a9);
        keysymUnicode.put("braille_dots_2468", 0x28aa);
        keysymUnicode.put("braille_dots_12468", 0x28ab);
        keysymUnicode.put("braille_dots_3468", 0x28ac);
        keysymUnicode.put("braille_dots_13468", 0x28ad);
        keysymUnicode.put("braille_dots_23468", 0x28ae);
        keysymUnicode.put("braille_dots_123468", 0x28af);
        keysymUnicode.put("braille_dots_568", 0x28b0);
        keysymUnicode.put("braille_dots_1568", 0x28b1);
        keysymUnicode.put("braille_dots_2568", 0x28b2);
        keysymUnicode.put("braille_dots_12568", 0x28b3);
        keysymUnicode.put("braille_dots_3568", 0x28b4);
        keysymUnicode.put("braille_dots_13568", 0x28b5);
        keysymUnicode.put("braille_dots_23568", 0x28b6);
        keysymUnicode.put("braille_dots_123568", 0x28b7);
        keysymUnicode.put("braille_dots_4568", 0x28b8);
        keysymUnicode.put("braille_dots_14568", 0x28b9);
        keysymUnicode.put("braille_dots_24568", 0x28ba);
        keysymUnicode.put("braille_dots_124568", 0x28bb);
        keysymUnicode.put("braille_dots_34568", 0x28bc);
        keysymUnicode.put("braille_dots_134568", 0x28bd);
        keysymUnicode.put("braille_dots_234568", 0x28be);
        keysymUnicode.put("braille_dots_1234568", 0x28bf);
        keysymUnicode.put("braille_dots_78", 0x28c0);
        keysymUnicode.put("braille_dots_178", 0x28c1);
        keysymUnicode.put("braille_dots_278", 0x28c2);
        keysymUnicode.put("braille_dots_1278", 0x28c3);
        keysymUnicode.put("braille_dots_378", 0x28c4);
        keysymUnicode.put("braille_dots_1378", 0x28c5);
        keysymUnicode.put("braille_dots_2378", 0x28c6);
        keysymUnicode.put("braille_dots_12378", 0x28c7);
        keysymUnicode.put("braille_dots_478", 0x28c8);
        keysymUnicode.put("braille_dots_1478", 0x28c9);
        keysymUnicode.put("braille_dots_2478", 0x28ca);
        keysymUnicode.put("braille_dots_12478", 0x28cb);
        keysymUnicode.put("braille_dots_3478", 0x28cc);
        keysymUnicode.put("braille_dots_13478", 0x28cd);
        keysymUnicode.put("braille_dots_23478", 0x28ce);
        keysymUnicode.put("braille_dots_123478", 0x28cf);
        keysymUnicode.put("braille_dots_578", 0x28d0);
        keysymUnicode.put("braille_dots_1578", 0x28d1);
        keysymUnicode.put("braille_dots_2578", 0x28d2);
        keysymUnicode.put("braille_dots_12578", 0x28d3);
        keysymUnicode.put("braille_dots_3578", 0x28d4);
        keysymUnicode.put("braille_dots_13578", 0x28d5);
        keysymUnicode.put("braille_dots_23578", 0x28d6);
        keysymUnicode.put("braille_dots_123578", 0x28d7);
        keysymUnicode.put("braille_dots_4578", 0x28d8);
        keysymUnicode.put("braille_dots_14578", 0x28d9);
        keysymUnicode.put("braille_dots_24578", 0x28da);
        keysymUnicode.put("braille_dots_124578", 0x28db);
        keysymUnicode.put("braille_dots_34578", 0x28dc);
        keysymUnicode.put("braille_dots_134578", 0x28dd);
        keysymUnicode.put("braille_dots_234578", 0x28de);
        keysymUnicode.put("braille_dots_1234578", 0x28df);
        keysymUnicode.put("braille_dots_678", 0x28e0);
        keysymUnicode.put("braille_dots_1678", 0x28e1);
        keysymUnicode.put("braille_dots_2678", 0x28e2);
        keysymUnicode.put("braille_dots_12678", 0x28e3);
        keysymUnicode.put("braille_dots_3678", 0x28e4);
        keysymUnicode.put("braille_dots_13678", 0x28e5);
        keysymUnicode.put("braille_dots_23678", 0x28e6);
        keysymUnicode.put("braille_dots_123678", 0x28e7);
        keysymUnicode.put("braille_dots_4678", 0x28e8);
        keysymUnicode.put("braille_dots_14678", 0x28e9);
        keysymUnicode.put("braille_dots_24678", 0x28ea);
        keysymUnicode.put("braille_dots_124678", 0x28eb);
        keysymUnicode.put("braille_dots_34678", 0x28ec);
        keysymUnicode.put("braille_dots_134678", 0x28ed);
        keysymUnicode.put("braille_dots_234678", 0x28ee);
        keysymUnicode.put("braille_dots_1234678", 0x28ef);
        keysymUnicode.put("braille_dots_5678", 0x28f0);
        keysymUnicode.put("braille_dots_15678", 0x28f1);
        keysymUnicode.put("braille_dots_25678", 0x28f2);
        keysymUnicode.put("braille_dots_125678", 0x28f3);
        keysymUnicode.put("braille_dots_35678", 0x28f4);
        keysymUnicode.put("braille_dots_135678", 0x28f5);
        keysymUnicode.put("braille_dots_235678", 0x28f6);
        keysymUnicode.put("braille_dots_1235678", 0x28f7);
        keysymUnicode.put("braille_dots_45678", 0x28f8);
        keysymUnicode.put("braille_dots_145678", 0x28f9);
        keysymUnicode.put("braille_dots_245678", 0x28fa);
        keysymUnicode.put("braille_dots_1245678", 0x28fb);
        keysymUnicode.put("braille_dots_345678", 0x28fc);
        keysymUnicode.put("braille_dots_1345678", 0x28fd);
        keysymUnicode.put("braille_dots_2345678", 0x28fe);
        // With all eight dots the sum is 0x2800 + 0xff = 0x28ff, the highest braille value in the
        // table. It is still below 0xFFFF, so it inverts to a single char.
        keysymUnicode.put("braille_dots_12345678", 0x28ff);

        // Keysyms for Sinhala
        keysymUnicode.put("Sinh_ng", 0x0d82); // U+0D82 SINHALA ANUSVARAYA
        // Sinhala values ascend but with holes. Code 0x0d84 is skipped between "Sinh_h2" 0x0d83
        // and "Sinh_a" 0x0d85, and 0x0db2 between "Sinh_na" 0x0db1 and "Sinh_ndha" 0x0db3. The
        // codes therefore cannot be produced from an index.
        keysymUnicode.put("Sinh_h2", 0x0d83); // U+0D83 SINHALA VISARGAYA
        keysymUnicode.put("Sinh_a", 0x0d85); // U+0D85 SINHALA AYANNA
        keysymUnicode.put("Sinh_aa", 0x0d86); // U+0D86 SINHALA AAYANNA
        keysymUnicode.put("Sinh_ae", 0x0d87); // U+0D87 SINHALA AEYANNA
        keysymUnicode.put("Sinh_aee", 0x0d88); // U+0D88 SINHALA AEEYANNA
        keysymUnicode.put("Sinh_i", 0x0d89); // U+0D89 SINHALA IYANNA
        keysymUnicode.put("Sinh_ii", 0x0d8a); // U+0D8A SINHALA IIYANNA
        keysymUnicode.put("Sinh_u", 0x0d8b); // U+0D8B SINHALA UYANNA
        keysymUnicode.put("Sinh_uu", 0x0d8c); // U+0D8C SINHALA UUYANNA
        keysymUnicode.put("Sinh_ri", 0x0d8d); // U+0D8D SINHALA IRUYANNA
        keysymUnicode.put("Sinh_rii", 0x0d8e); // U+0D8E SINHALA IRUUYANNA
        keysymUnicode.put("Sinh_lu", 0x0d8f); // U+0D8F SINHALA ILUYANNA
        keysymUnicode.put("Sinh_luu", 0x0d90); // U+0D90 SINHALA ILUUYANNA
        keysymUnicode.put("Sinh_e", 0x0d91); // U+0D91 SINHALA EYANNA
        keysymUnicode.put("Sinh_ee", 0x0d92); // U+0D92 SINHALA EEYANNA
        keysymUnicode.put("Sinh_ai", 0x0d93); // U+0D93 SINHALA AIYANNA
        keysymUnicode.put("Sinh_o", 0x0d94); // U+0D94 SINHALA OYANNA
        keysymUnicode.put("Sinh_oo", 0x0d95); // U+0D95 SINHALA OOYANNA
        keysymUnicode.put("Sinh_au", 0x0d96); // U+0D96 SINHALA AUYANNA
        keysymUnicode.put("Sinh_ka", 0x0d9a); // U+0D9A SINHALA KAYANNA
        keysymUnicode.put("Sinh_kha", 0x0d9b); // U+0D9B SINHALA MAHA. KAYANNA
        keysymUnicode.put("Sinh_ga", 0x0d9c); // U+0D9C SINHALA GAYANNA
        keysymUnicode.put("Sinh_gha", 0x0d9d); // U+0D9D SINHALA MAHA. GAYANNA
        keysymUnicode.put("Sinh_ng2", 0x0d9e); // U+0D9E SINHALA KANTAJA NAYANNA
        keysymUnicode.put("Sinh_nga", 0x0d9f); // U+0D9F SINHALA SANYAKA GAYANNA
        keysymUnicode.put("Sinh_ca", 0x0da0); // U+0DA0 SINHALA CAYANNA
        keysymUnicode.put("Sinh_cha", 0x0da1); // U+0DA1 SINHALA MAHA. CAYANNA
        keysymUnicode.put("Sinh_ja", 0x0da2); // U+0DA2 SINHALA JAYANNA
        keysymUnicode.put("Sinh_jha", 0x0da3); // U+0DA3 SINHALA MAHA. JAYANNA
        keysymUnicode.put("Sinh_nya", 0x0da4); // U+0DA4 SINHALA TAALUJA NAYANNA
        keysymUnicode.put("Sinh_jnya", 0x0da5); // U+0DA5 SINHALA TAALUJA SANYOOGA NAYANNA
        keysymUnicode.put("Sinh_nja", 0x0da6); // U+0DA6 SINHALA SANYAKA JAYANNA
        keysymUnicode.put("Sinh_tta", 0x0da7); // U+0DA7 SINHALA TTAYANNA
        keysymUnicode.put("Sinh_ttha", 0x0da8); // U+0DA8 SINHALA MAHA. TTAYANNA
        keysymUnicode.put("Sinh_dda", 0x0da9); // U+0DA9 SINHALA DDAYANNA
        keysymUnicode.put("Sinh_ddha", 0x0daa); // U+0DAA SINHALA MAHA. DDAYANNA
        keysymUnicode.put("Sinh_nna", 0x0dab); // U+0DAB SINHALA MUURDHAJA NAYANNA
        keysymUnicode.put("Sinh_ndda", 0x0dac); // U+0DAC SINHALA SANYAKA DDAYANNA
        keysymUnicode.put("Sinh_tha", 0x0dad); // U+0DAD SINHALA TAYANNA
        keysymUnicode.put("Sinh_thha", 0x0dae); // U+0DAE SINHALA MAHA. TAYANNA
        keysymUnicode.put("Sinh_dha", 0x0daf); // U+0DAF SINHALA DAYANNA
        keysymUnicode.put("Sinh_dhha", 0x0db0); // U+0DB0 SINHALA MAHA. DAYANNA
        keysymUnicode.put("Sinh_na", 0x0db1); // U+0DB1 SINHALA DANTAJA NAYANNA
        keysymUnicode.put("Sinh_ndha", 0x0db3); // U+0DB3 SINHALA SANYAKA DAYANNA
        keysymUnicode.put("Sinh_pa", 0x0db4); // U+0DB4 SINHALA PAYANNA
        keysymUnicode.put("Sinh_pha", 0x0db5); // U+0DB5 SINHALA MAHA. PAYANNA
        keysymUnicode.put("Sinh_ba", 0x0db6); // U+0DB6 SINHALA BAYANNA
        keysymUnicode.put("Sinh_bha", 0x0db7); // U+0DB7 SINHALA MAHA. BAYANNA
        keysymUnicode.put("Sinh_ma", 0x0db8); // U+0DB8 SINHALA MAYANNA
        keysymUnicode.put("Sinh_mba", 0x0db9); // U+0DB9 SINHALA AMBA BAYANNA
        keysymUnicode.put("Sinh_ya", 0x0dba); // U+0DBA SINHALA YAYANNA
        keysymUnicode.put("Sinh_ra", 0x0dbb); // U+0DBB SINHALA RAYANNA
        keysymUnicode.put("Sinh_la", 0x0dbd); // U+0DBD SINHALA DANTAJA LAYANNA
        keysymUnicode.put("Sinh_va", 0x0dc0); // U+0DC0 SINHALA VAYANNA
        keysymUnicode.put("Sinh_sha", 0x0dc1); // U+0DC1 SINHALA TAALUJA SAYANNA
        keysymUnicode.put("Sinh_ssha", 0x0dc2); // U+0DC2 SINHALA MUURDHAJA SAYANNA
        keysymUnicode.put("Sinh_sa", 0x0dc3); // U+0DC3 SINHALA DANTAJA SAYANNA
        keysymUnicode.put("Sinh_ha", 0x0dc4); // U+0DC4 SINHALA HAYANNA
        keysymUnicode.put("Sinh_lla", 0x0dc5); // U+0DC5 SINHALA MUURDHAJA LAYANNA
        keysymUnicode.put("Sinh_fa", 0x0dc6); // U+0DC6 SINHALA FAYANNA
        // Names ending in 2 are separate from the plain-named entries above: "Sinh_aa" is 0x0d86
        // while "Sinh_aa2" is 0x0dcf. They are two different characters with two different reverse
        // entries.
        keysymUnicode.put("Sinh_al", 0x0dca); // U+0DCA SINHALA AL-LAKUNA
        keysymUnicode.put("Sinh_aa2", 0x0dcf); // U+0DCF SINHALA AELA-PILLA
        keysymUnicode.put("Sinh_ae2", 0x0dd0); // U+0DD0 SINHALA AEDA-PILLA
        keysymUnicode.put("Sinh_aee2", 0x0dd1); // U+0DD1 SINHALA DIGA AEDA-PILLA
        keysymUnicode.put("Sinh_i2", 0x0dd2); // U+0DD2 SINHALA IS-PILLA
        keysymUnicode.put("Sinh_ii2", 0x0dd3); // U+0DD3 SINHALA DIGA IS-PILLA
        keysymUnicode.put("Sinh_u2", 0x0dd4); // U+0DD4 SINHALA PAA-PILLA
        keysymUnicode.put("Sinh_uu2", 0x0dd6); // U+0DD6 SINHALA DIGA PAA-PILLA
        keysymUnicode.put("Sinh_ru2", 0x0dd8); // U+0DD8 SINHALA GAETTA-PILLA
        keysymUnicode.put("Sinh_e2", 0x0dd9); // U+0DD9 SINHALA KOMBUVA
        keysymUnicode.put("Sinh_ee2", 0x0dda); // U+0DDA SINHALA DIGA KOMBUVA
        keysymUnicode.put("Sinh_ai2", 0x0ddb); // U+0DDB SINHALA KOMBU DEKA
        keysymUnicode.put("Sinh_o2", 0x0ddc); // U+0DDC SINHALA KOMBUVA HAA AELA-PILLA
        keysymUnicode.put("Sinh_oo2", 0x0ddd); // U+0DDD SINHALA KOMBUVA HAA DIGA AELA-PILLA
        keysymUnicode.put("Sinh_au2", 0x0dde); // U+0DDE SINHALA KOMBUVA HAA GAYANUKITTA
        keysymUnicode.put("Sinh_lu2", 0x0ddf); // U+0DDF SINHALA GAYANUKITTA
        keysymUnicode.put("Sinh_ruu2", 0x0df2); // U+0DF2 SINHALA DIGA GAETTA-PILLA
        keysymUnicode.put("Sinh_luu2", 0x0df3); // U+0DF3 SINHALA DIGA GAYANUKITTA
        keysymUnicode.put("Sinh_kunddaliya", 0x0df4); // U+0DF4 SINHALA KUNDDALIYA

	// reverse lookup: character string -> keysym name
	StringBuilder stringBuilder = new StringBuilder();

	// Inversion step: for each name and code point, the char form of the code point becomes the
	// key and the name becomes the value, so "exclam" with 0x0021 gives charName "!" -> "exclam".
	// When two names share a code point, the later visit overwrites the earlier put. The order of
	// HashMap.forEach, not the order of the puts above, decides which name survives. The lambda
	// can use stringBuilder because that local is never reassigned.
	keysymUnicode.forEach((key, value) -> {
	    // Clears the builder before each entry. Without this the text would pile up: after an
	    // entry giving "A" and then one giving "B", the second key would be "AB", and get("B")
	    // would find nothing.
	    stringBuilder.setLength(0);
	    // Character.toChars returns one char for code points up to 0xFFFF and a surrogate pair
	    // above that. Every value in this table is at most 0xFFFF, so each key built here is a
	    // single char.
	    stringBuilder.append(Character.toChars(value));
	    // toString takes the builder's current text as a new String. The stored key therefore does
	    // not change when the builder is cleared for the next entry.
	    charName.put(stringBuilder.toString(), key);
	});
	// Runs after the loop, so whatever the iteration did, the one-char string " " ends up mapped
	// to "space". The "space" entry with 0x0020 already produces this same pair, and no other name
	// in the table carries that code.
	charName.put(" ", "space");
    }

    /**
     * Reports whether the given string has a name in charName. Only exact one-char keys match:
     * contains("!") is true, while contains("exclam") and contains("ab") are false. A null
     * argument yields false, because HashMap accepts a null key in get and finds no entry for it.
     */
    public boolean contains(String keyString) {
	// MapUtils.getString returns the stored value through toString, or null when the key is
	// absent. nonNull then turns the presence of a name into true. Every stored name is a non-null
	// String, so an absent key is the only way to get false.
	return Objects.nonNull(MapUtils.getString(charName, keyString));
    }

    /**
     * Returns the name for a single-character string, or null whenever contains would return false
     * for the same argument. For example, get("!") gives "exclam" and get("A") gives "A". For a
     * character shared by two names it returns whichever name the inversion loop kept.
     */
    public String get(String keyString) {
	// Same lookup as in contains but without the null test. Callers must handle null for
	// characters outside the table, including control characters and any multi-char string.
	return MapUtils.getString(charName, keyString);
    }

}
