// Picks the semi-responsive layout for the current screen width
// (copied to <data>/javascript/semi-responsive-layout-chooser.js).
// layouts: [{id: "default", threshold: 0}, {id: "wide", threshold: 800}, ...]
// Returns the id of the layout with the largest threshold not above the width.
function chooseSemiResponsiveLayout(layouts, width) {
    if (width === undefined) {
        width = window.innerWidth || document.documentElement.clientWidth;
    }
    var chosen = null;
    for (var i = 0; i < layouts.length; i++) {
        var layout = layouts[i];
        if (layout.threshold <= width && (chosen === null || layout.threshold > chosen.threshold)) {
            chosen = layout;
        }
    }
    return chosen === null ? null : chosen.id;
}
