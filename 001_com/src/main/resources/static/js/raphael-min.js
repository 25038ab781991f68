/* Stand-in for the drawing library: the pages draw nothing with it. */
window.Raphael = function () { return { remove: function () {} }; };
