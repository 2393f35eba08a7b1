/*
 * Keys (KeyboardEvent.key) whose own browser action, such as going back, moving the focus, reloading or
 * finding, is held back while the desktop has the keyboard, so that they reach the remote application.
 */
var DVIRTUAL_CAPTURED_KEYS = ['Backspace', 'Tab', 'F1', 'F2', 'F3', 'F4', 'F5', 'F6', 'F7', 'F8', 'F9', 'F10', 'F12'];
