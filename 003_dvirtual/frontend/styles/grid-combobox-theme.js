// Filter combo boxes (class "grid-combobox") in grid headers: compact, as wide as their column.
import { registerStyles, css } from '@vaadin/vaadin-themable-mixin/register-styles.js';

registerStyles('vaadin-combo-box', css`
  :host(.grid-combobox) {
    font-size: var(--lumo-font-size-s);
    padding: 0;
    width: 100%;
  }
`);
