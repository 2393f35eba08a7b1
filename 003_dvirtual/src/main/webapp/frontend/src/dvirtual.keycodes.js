/*
 * Keys (KeyboardEvent.key) whose own browser action, such as going back, moving the focus, reloading or
 * finding, is held back while the desktop has the keyboard, so that they reach the remote application.
 */
var DVIRTUAL_CAPTURED_KEYS = ['Backspace', 'Tab', 'F1', 'F2', 'F3', 'F4', 'F5', 'F6', 'F7', 'F8', 'F9', 'F10', 'F12'];

// The properties of a keyboard event that the server reads (KeyboardEventProcessor), each as "event.<name>".
var DVIRTUAL_KEY_EVENT = ['altKey', 'ctrlKey', 'metaKey', 'shiftKey', 'isComposing', 'which', 'keyCode', 'code', 'key',
	'location'];
