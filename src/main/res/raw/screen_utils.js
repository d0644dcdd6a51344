// Screen helpers for the lesson page (copied to <data>/javascript/screen-utils.js).
var ScreenUtils = {
    getWidth: function () {
        return window.innerWidth || document.documentElement.clientWidth;
    },
    getHeight: function () {
        return window.innerHeight || document.documentElement.clientHeight;
    },
    // Scales an element of the given natural width down so it fits the screen width.
    fitToWidth: function (element, contentWidth) {
        var scale = Math.min(1, ScreenUtils.getWidth() / contentWidth);
        element.style.transformOrigin = '0 0';
        element.style.transform = 'scale(' + scale + ')';
        return scale;
    }
};
