/* Stand-in for the jQuery plugin selectBoxIt: the plain controls stay as they are. */
$.fn.selectBoxIt = function () { return this; };
