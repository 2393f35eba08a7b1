/*
 * The dVirtual client: the functions that the server calls (client/Command.JS). The window and drawing functions
 * come with the desktop. Needs jQuery with its full-screen plugin, dvirtual.common.js and dvirtual.keycodes.js.
 */

// The desktop is shown: keeps its canvas and starts the client-side handling of its bars and keyboard.
function init(canvas) {
	dvirtual.canvas = canvas;
	var root = dvirtualRoot(canvas);
	if (root.dvirtualStarted) {
		return;
	}
	root.dvirtualStarted = true;
	root.addEventListener('click', function (event) {
		// an application was chosen: the bars wait until the server has started it (disableBars(false))
		if (event.target.closest('.applications-bar vaadin-tab')) {
			disableBars(true);
		}
		var button = event.target.closest('.options-bar .fullscreen');
		if (button && !button.classList.contains('unlocked')) {
			$(root).fullScreen(!$(document).fullScreen());
		}
	}, true);
	root.addEventListener('keydown', function (event) {
		if (dvirtual.clipboardActive && dvirtual.canvas && dvirtual.canvas.contains(event.target)
				&& DVIRTUAL_CAPTURED_KEYS.indexOf(event.key) >= 0) {
			event.preventDefault();
		}
	}, true);
	$(document).on('fullscreenchange', function () {
		fullScreenFinal();
		if (dvirtual.canvas) {
			// tells the server, which lays its bars out for full screen
			dvirtual.canvas.dispatchEvent(new CustomEvent('full-screen-change', {
				detail: { fullScreen: document.fullscreenElement === dvirtualRoot(dvirtual.canvas) }
			}));
		}
	});
}

// The user signed out: leaves full screen and forgets the desktop.
function reset() {
	if (document.fullscreenElement) {
		document.exitFullscreen();
	}
	dvirtual.canvas = null;
	dvirtual.clipboardActive = true;
	dvirtual.translations = {};
	disableBars(false);
}

// What the remote desktop needs to know of this browser (ClientProperties).
function clientProperties(canvas) {
	var webp = document.createElement('canvas').toDataURL('image/webp').indexOf('data:image/webp') === 0;
	var gamut = ['rec2020', 'p3', 'srgb'].find(function (name) {
		return window.matchMedia('(color-gamut: ' + name + ')').matches;
	});
	return {
		width: canvas.clientWidth,
		height: canvas.clientHeight,
		dpi: Math.round(96 * (window.devicePixelRatio || 1)),
		colorGamut: gamut || 'srgb',
		webp: webp,
		windowsOS: navigator.userAgent.indexOf('Windows') >= 0,
		macOS: navigator.userAgent.indexOf('Mac OS') >= 0
	};
}

// The browser health check: an answer means that the page is alive.
function pingFromBrowser(canvas) {
	return canvas.isConnected;
}

// The labels of the client-side window controls, in the user's language.
function translations(canvas, labels) {
	dvirtual.translations = labels;
}

// Vaadin opens its dialogs, menus and notifications at the end of the body, which full screen hides: they are
// moved into the element that is in full screen, and back to the body when it leaves full screen.
function fullScreenFinal() {
	window.requestAnimationFrame(function () {
		var fullScreen = document.fullscreenElement;
		document.querySelectorAll(DVIRTUAL_OVERLAYS).forEach(function (overlay) {
			if (fullScreen && overlay.parentNode === document.body) {
				fullScreen.appendChild(overlay);
			} else if (!fullScreen && overlay.parentNode.matches && overlay.parentNode.matches('dvirtual')) {
				document.body.appendChild(overlay);
			}
		});
		dvirtualRoots().forEach(function (root) {
			root.classList.toggle('full-screen', root === fullScreen);
		});
	});
}

// A menu of the navigation bar opened.
function showMenuBarItems() {
	fullScreenFinal();
}

// Shows or hides the notifications (see styles/vaadin-notification-container-theme.js).
function showNotifications(show) {
	document.querySelectorAll('vaadin-notification-container').forEach(function (container) {
		container.toggleAttribute('hidden-notifications', !show);
	});
}

function disableBars(disabled) {
	dvirtualRoots().forEach(function (root) {
		root.classList.toggle('bars-disabled', disabled);
	});
}

function clipboardActive(active) {
	dvirtual.clipboardActive = active;
}
