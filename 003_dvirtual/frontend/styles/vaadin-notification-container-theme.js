// The notification container: showNotifications(false) in dvirtual.js sets "hidden-notifications" on it, and
// its notifications are then not shown.
import { registerStyles, css } from '@vaadin/vaadin-themable-mixin/register-styles.js';

registerStyles('vaadin-notification-container', css`
  :host([hidden-notifications]) {
    visibility: hidden;
  }
`);
