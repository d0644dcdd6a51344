// Stand-in for the learning server: placeholder for the player's javascript/ folder; the app writes its own screen-utils.js and semi-responsive-layout-chooser.js here.
