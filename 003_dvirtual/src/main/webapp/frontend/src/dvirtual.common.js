/*
 * Shared state and helpers of the dVirtual client scripts (dvirtual.keycodes.js, dvirtual.js).
 */
var dvirtual = {
	// the canvas div of the desktop that is shown (init)
	canvas: null,
	// false while a dialog of the desktop is open: the desktop leaves keyboard and clipboard to it
	clipboardActive: true,
	// labels of the client-side window controls (translations)
	translations: {},
	// the last text that the remote applications put into the clipboard (clipboardData)
	clipboard: null
};

// Height of the title bar of a decorated window, which stands above the window's content.
var DVIRTUAL_TITLE_HEIGHT = 24;

// Vaadin's overlays, which open at the end of the body, outside the dvirtual element.
var DVIRTUAL_OVERLAYS = 'vaadin-dialog-overlay, vaadin-context-menu-overlay, vaadin-notification-container';

// Every dvirtual element of the page.
function dvirtualRoots() {
	return document.querySelectorAll('dvirtual');
}

// The dvirtual element that holds the given element.
function dvirtualRoot(element) {
	return element.closest('dvirtual');
}

// The window of the canvas with the given xpra window id; none once the canvas is gone (null).
function dvirtualWindow(canvas, id) {
	return canvas && canvas.querySelector(':scope > .dvirtual-window[id="' + id + '"]');
}

// Tells the server (VirtualUI) what happened in the browser: a custom event of the canvas, with the detail it reads.
function dvirtualSend(canvas, type, detail) {
	canvas.dispatchEvent(new CustomEvent(type, { detail: detail }));
}
