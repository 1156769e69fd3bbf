/* Holds what the other modules read: the output folder and the text helper. */
package com.pelriren.mixdownloader.save.mix;

public class starter {
/** The folder that converted files go to: the app's internal files folder. */
public static String _myfullpathfolder = "";
public static String  _process_globals() throws Exception{
_myfullpathfolder = anywheresoftware.b4a.keywords.Common.File.getDirInternal();
return "";
}
/**
 * The text between the first _startmarker and the next _endmarker after it, "" when either is
 * missing; _boqua True leaves the markers out, False keeps them.
 */
public static String  _chuoichinhgiua(String _text,String _startmarker,String _endmarker,boolean _boqua) throws Exception{
int _start = _text.indexOf(_startmarker);
if (_start < 0) return "";
int _end = _text.indexOf(_endmarker, _start + _startmarker.length());
if (_end < 0) return "";
if (_boqua) return _text.substring(_start + _startmarker.length(), _end);
return _text.substring(_start, _end + _endmarker.length());
}
}
