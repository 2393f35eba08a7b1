/*
 * The dVirtual client: the functions that the server calls (client/Command.JS). It shows the remote windows on the
 * canvas and tells the server, as custom events of the canvas (VirtualUI), what the user does to them. Needs jQuery
 * with jQuery UI and the full-screen plugin, jsPDF, lz4, dvirtual.common.js and dvirtual.keycodes.js.
 */

// The properties of a pointer event that the server reads (MouseEventProcessor), each as "event.<name>".
var DVIRTUAL_MOUSE_EVENT = ['pageX', 'pageY', 'altKey', 'ctrlKey', 'metaKey', 'shiftKey', 'which', 'button'];

// The desktop is shown: keeps its canvas and starts the client-side handling of its bars and keyboard.
function init(canvas) {
	dvirtual.canvas = canvas;
	startCanvas(canvas);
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
	dvirtual.clipboard = null;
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

// Shows the notifications there are, or hides those that are closing, the ones that the caller has just closed; a
// notification opened later is shown (see styles/vaadin-notification-container-theme.js).
function showNotifications(show) {
	document.querySelectorAll('vaadin-notification-card' + (show ? '' : '[closing]')).forEach(function (card) {
		card.toggleAttribute('hidden-notifications', !show);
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

// Pointer events on a window's content, keys, and text pasted into the desktop go to the server: "element.id" is the
// xpra window id, offsetLeft and offsetTop the page position of the desktop.
function startCanvas(canvas) {
	if (canvas.dvirtualStarted) {
		return;
	}
	canvas.dvirtualStarted = true;
	canvas.tabIndex = 0;
	['mousemove', 'mousedown', 'mouseup', 'wheel'].forEach(function (type) {
		canvas.addEventListener(type, function (event) {
			var content = event.target.closest('.dvirtual-content');
			if (!content) {
				return;
			}
			event.preventDefault();
			canvas.focus();
			var desktop = canvas.getBoundingClientRect();
			var detail = { type: type, 'element.id': content.parentNode.id, offsetLeft: desktop.left + window.pageXOffset,
				offsetTop: desktop.top + window.pageYOffset };
			DVIRTUAL_MOUSE_EVENT.concat(type === 'wheel' ? ['deltaX', 'deltaY', 'deltaMode'] : []).forEach(function (key) {
				detail['event.' + key] = event[key];
			});
			dvirtualSend(canvas, type === 'mousemove' ? 'dvirtual-mousemove' : 'dvirtual-mouse', detail);
		}, { passive: false });
	});
	['keydown', 'keyup'].forEach(function (type) {
		canvas.addEventListener(type, function (event) {
			if (dvirtual.clipboardActive && canvas.dvirtualFocus) {
				var detail = { type: type, 'element.id': String(canvas.dvirtualFocus) };
				DVIRTUAL_KEY_EVENT.forEach(function (key) {
					detail['event.' + key] = event[key];
				});
				dvirtualSend(canvas, 'dvirtual-key', detail);
			}
		});
	});
	canvas.addEventListener('paste', function (event) {
		if (dvirtual.clipboardActive) {
			dvirtualSend(canvas, 'dvirtual-clipboard', { text: event.clipboardData.getData('text/plain') });
		}
	});
	canvas.addEventListener('copy', function (event) {
		if (dvirtual.clipboard !== null) {
			event.clipboardData.setData('text/plain', dvirtual.clipboard);
			event.preventDefault();
		}
	});
}

// A remote window: a canvas for its content and, for the windows that the desktop manages, a title bar with the
// window's icon, title, maximize and close buttons. The user moves it by its title and resizes it by its edges. A
// window as large as the desktop is maximized; another one is centred when the server lets it be, and kept below
// the top edge, and the server is told where it went.
function createNewWindow(canvas, id, parentId, title, x, y, width, height, type, overrideRedirect, clipboardEnabled,
		autoCenterEnabled) {
	if (!canvas) {
		return;
	}
	var win = document.createElement('div');
	win.id = id;
	win.className = 'dvirtual-window';
	var decorated = !overrideRedirect && ['', 'NORMAL', 'DIALOG', 'UTILITY'].indexOf(type) >= 0;
	if (decorated) {
		win.classList.add('decorated');
		win.innerHTML = '<div class="dvirtual-title"><img><span></span><b class="maximize">&#9633;</b><b class="close">'
			+ '&#215;</b></div>';
		win.querySelector('.maximize').title = dvirtual.translations['button.window.maximize'] || '';
		win.querySelector('.close').title = dvirtual.translations['button.window.close'] || '';
		win.firstChild.addEventListener('mousedown', function (event) {
			var button = event.target.closest('b');
			windowAction(canvas, id, button ? (button.className === 'close' ? 'CLOSE_WINDOW' : 'MAXIMIZE_WINDOW')
				: 'NEW_WINDOW_FOCUS');
		});
	}
	var content = document.createElement('canvas');
	content.className = 'dvirtual-content';
	win.appendChild(content);
	canvas.appendChild(win);
	newWindowTitle(canvas, id, title || dvirtual.translations['application.title.empty'] || '');
	var maximized = decorated && width >= canvas.clientWidth && height >= canvas.clientHeight;
	if (decorated && !maximized) {
		x = Math.max(0, Math.round(autoCenterEnabled ? (canvas.clientWidth - width) / 2 : x));
		y = Math.max(DVIRTUAL_TITLE_HEIGHT, Math.round(autoCenterEnabled ? (canvas.clientHeight - height) / 2 : y));
	}
	moveResizeWindow(canvas, id, x, y, width, height, maximized);
	if (decorated) {
		$(win).draggable({ handle: '.dvirtual-title', stop: function () {
			windowChanged(canvas, win);
		} }).resizable({ stop: function () {
			moveResizeWindow(canvas, id, win.offsetLeft, win.offsetTop + DVIRTUAL_TITLE_HEIGHT, win.offsetWidth,
				win.offsetHeight - DVIRTUAL_TITLE_HEIGHT, false);
			windowChanged(canvas, win);
		} });
		windowChanged(canvas, win);
	}
}

// Tells the server where the content of a window is and whether it is maximized, or (action) that the user asked to
// focus or close it.
function windowChanged(canvas, win, action) {
	var content = win.querySelector('canvas');
	dvirtualSend(canvas, 'dvirtual-window', { action: action || 'configure', id: +win.id, x: win.offsetLeft,
		y: win.offsetTop + content.offsetTop, width: content.width, height: content.height,
		maximized: win.classList.contains('maximized') });
}

// Places a window's content at x, y of the desktop, its title bar above it; a maximized window has no title bar. The
// content keeps its picture until the server draws the new size.
function moveResizeWindow(canvas, id, x, y, width, height, maximized) {
	var win = dvirtualWindow(canvas, id);
	if (!win) {
		return;
	}
	win.classList.toggle('maximized', maximized);
	var top = win.classList.contains('decorated') && !maximized ? DVIRTUAL_TITLE_HEIGHT : 0;
	$(win).css({ left: x, top: y - top, width: width, height: height + top });
	var content = win.querySelector('canvas');
	if (content.width !== width || content.height !== height) {
		var context = content.getContext('2d');
		var picture = content.width && content.height ? context.getImageData(0, 0, content.width, content.height) : null;
		content.width = width;
		content.height = height;
		if (picture) {
			context.putImageData(picture, 0, 0);
		}
	}
}

// The server resized a window.
function resizeWindow(canvas, id, x, y, width, height, maximized) {
	moveResizeWindow(canvas, id, x, y, width, height, maximized);
}

// An action of the windows bar or of a window's title bar (WindowsBarAction): the window is maximized to the desktop
// or restored to where it was, and the server is told; focus and close go to the server, which answers.
function windowAction(canvas, id, action) {
	var win = dvirtualWindow(canvas, id);
	if (!win) {
		return;
	}
	var content = win.querySelector('canvas');
	if (action === 'MAXIMIZE_WINDOW' && !win.classList.contains('maximized')) {
		win.dataset.restore = JSON.stringify([win.offsetLeft, win.offsetTop + content.offsetTop, content.width,
			content.height]);
		moveResizeWindow(canvas, id, 0, 0, canvas.clientWidth, canvas.clientHeight, true);
	} else if (action === 'RESTORE_WINDOW' && win.classList.contains('maximized')) {
		var restore = JSON.parse(win.dataset.restore || JSON.stringify([canvas.clientWidth / 4, canvas.clientHeight / 4,
			canvas.clientWidth / 2, canvas.clientHeight / 2]));
		moveResizeWindow(canvas, id, restore[0], restore[1], restore[2], restore[3], false);
	}
	windowChanged(canvas, win, { NEW_WINDOW_FOCUS: 'focus', CLOSE_WINDOW: 'close' }[action]);
}

// The server gave a window the focus: it comes to the front and gets the keys.
function newWindowFocus(canvas, id) {
	var win = dvirtualWindow(canvas, id);
	if (win) {
		canvas.querySelectorAll(':scope > .focused').forEach(function (focused) {
			focused.classList.remove('focused');
		});
		win.classList.add('focused');
		canvas.appendChild(win);
		canvas.dvirtualFocus = id;
	}
}

function newWindowTitle(canvas, id, title) {
	var win = dvirtualWindow(canvas, id);
	if (win && win.classList.contains('decorated')) {
		win.querySelector('.dvirtual-title span').textContent = title;
	}
}

// The window's icon (PNG, base64), none when empty.
function drawWindowIcon(canvas, id, icon) {
	var win = dvirtualWindow(canvas, id);
	if (win && win.classList.contains('decorated')) {
		var image = win.querySelector('.dvirtual-title img');
		if (icon) {
			image.src = 'data:image/png;base64,' + icon;
		} else {
			image.removeAttribute('src');
		}
	}
}

// The remote pointer's picture (window 0), or the browser's own (any other window).
function drawCursor(canvas, id, x, y, image, encoding) {
	if (!canvas) {
		return;
	}
	canvas.style.cursor = id === 0 ? 'url(data:image/' + encoding + ';base64,' + image + ') ' + x + ' ' + y + ', auto'
		: '';
}

// A window is gone; -1 (the server shut down): every window is.
function closeWindow(canvas, id) {
	var win = id < 0 ? null : dvirtualWindow(canvas, id);
	if (id < 0) {
		closeAllWindows(canvas);
	} else if (win) {
		win.remove();
	}
}

// The windows went with their canvas when it is gone (null: the desktop was replaced after a sign-out).
function closeAllWindows(canvas) {
	if (!canvas) {
		return;
	}
	canvas.querySelectorAll(':scope > .dvirtual-window').forEach(function (win) {
		win.remove();
	});
	canvas.dvirtualFocus = null;
}

// The windows of the application shown before are removed before the windows of the next one come.
function removeOldWindows(canvas) {
	closeAllWindows(canvas);
}

// The windows of an application that connects stay hidden until drawing has started.
function allWindowsVisible(canvas, visible) {
	canvas.classList.toggle('windows-hidden', !visible);
}

// Cascades the windows that the desktop manages from the top left corner, below the given height (the bars in full
// screen), restoring maximized ones, and tells the server.
function arrangeWindows(canvas, top) {
	canvas.querySelectorAll(':scope > .decorated').forEach(function (win, index) {
		var offset = index * DVIRTUAL_TITLE_HEIGHT;
		moveResizeWindow(canvas, win.id, offset, top + DVIRTUAL_TITLE_HEIGHT + offset, win.querySelector('canvas').width,
			win.querySelector('canvas').height, false);
		windowChanged(canvas, win);
	});
}

// After a connection: the server is told where each window is and which one has the focus, the last of the session
// status ("-3;+5;", see ApplicationsBar), or else the front one.
function updateWindowsFocus(canvas, status) {
	var windows = canvas.querySelectorAll(':scope > .dvirtual-window');
	windows.forEach(function (win) {
		windowChanged(canvas, win);
	});
	var entries = (status || '').split(';').filter(Boolean);
	var win = entries.length ? dvirtualWindow(canvas, Math.abs(entries.pop())) : windows[windows.length - 1];
	if (win) {
		windowChanged(canvas, win, 'focus');
	}
}

// The remote applications put text into the clipboard: the browser's clipboard gets it where the browser allows,
// and a copy in the desktop always does.
function clipboardData(text) {
	dvirtual.clipboard = text;
	if (navigator.clipboard) {
		navigator.clipboard.writeText(text).catch(function () {
		});
	}
}

// Paints the records of a draw (Client.java: x, y, width, height, row stride, sequence, pixels and encoding, each
// followed by _:_, each record by _::_) in their order, then acknowledges them to the server with the time taken.
function drawCanvas(canvas, id, data) {
	var win = dvirtualWindow(canvas, id);
	if (!win) {
		return;
	}
	var context = win.querySelector('canvas').getContext('2d');
	var start = performance.now();
	var acks = [];
	win.painting = win.painting || Promise.resolve();
	data.split('_::_').forEach(function (record) {
		var field = record.split('_:_');
		if (field.length === 8) {
			acks.push([+field[5], +field[2], +field[3]]);
			win.painting = win.painting.then(function () {
				return drawRecord(context, +field[0], +field[1], +field[2], +field[3], +field[4], field[6], field[7]);
			}).catch(function () {
			});
		}
	});
	win.painting.then(function () {
		dvirtualSend(canvas, 'dvirtual-painted', { id: +id, acks: acks, time: performance.now() - start });
	});
}

// One record: jpeg, png and webp through the browser's decoder; RGB and RGBX pixels, lz4 or zlib compressed, as
// image data. Other encodings are not asked for.
function drawRecord(context, x, y, width, height, stride, pixels, encoding) {
	if (['jpeg', 'png', 'webp'].indexOf(encoding) >= 0) {
		return new Promise(function (resolve) {
			var image = new Image();
			image.onload = function () {
				context.drawImage(image, x, y);
				resolve();
			};
			image.onerror = resolve;
			image.src = 'data:image/' + encoding + ';base64,' + pixels;
		});
	}
	if (!/rgb(24|32)$/.test(encoding)) {
		return Promise.resolve();
	}
	var bytes = new Uint8Array(JSON.parse(pixels));
	var raw = encoding === 'zlib_rgb24' ? new Response(new Blob([bytes]).stream()
		.pipeThrough(new DecompressionStream('deflate'))).arrayBuffer() : Promise.resolve(encoding === 'lz4_rgb32'
		? unlz4(bytes) : bytes);
	return raw.then(function (buffer) {
		var rgb = new Uint8Array(buffer);
		var depth = /24$/.test(encoding) ? 3 : 4;
		var image = context.createImageData(width, height);
		for (var row = 0; row < height; row++) {
			for (var column = 0; column < width; column++) {
				var source = row * (stride || width * depth) + column * depth;
				var target = (row * width + column) * 4;
				image.data.set(rgb.subarray(source, source + 3), target);
				image.data[target + 3] = 255;
			}
		}
		context.putImageData(image, x, y);
	});
}

// An lz4 block that starts with its decoded size (4 bytes, little-endian).
function unlz4(bytes) {
	var pixels = new Uint8Array(bytes[0] | bytes[1] << 8 | bytes[2] << 16 | bytes[3] << 24);
	require('lz4').decodeBlock(bytes.subarray(4), pixels);
	return pixels;
}

// The desktop as a PDF document: the windows are drawn in their order onto one picture.
function screenshot(canvas) {
	var picture = document.createElement('canvas');
	picture.width = canvas.clientWidth;
	picture.height = canvas.clientHeight;
	canvas.querySelectorAll(':scope > .dvirtual-window').forEach(function (win) {
		picture.getContext('2d').drawImage(win.querySelector('canvas'), win.offsetLeft, win.offsetTop + win.querySelector('canvas').offsetTop);
	});
	var pdf = new jsPDF(picture.width > picture.height ? 'l' : 'p', 'pt', [picture.width, picture.height]);
	pdf.addImage(picture.toDataURL('image/png'), 'PNG', 0, 0, picture.width, picture.height);
	pdf.save('dvirtual.pdf');
}
