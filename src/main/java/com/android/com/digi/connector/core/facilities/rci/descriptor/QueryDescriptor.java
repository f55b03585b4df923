package com.android.com.digi.connector.core.facilities.rci.descriptor;

import com.android.com.digi.connector.core.facilities.rci.RCIConstants;
import com.android.com.digi.connector.core.facilities.rci.RCIRequestAttribute;
import com.android.com.digi.connector.core.facilities.rci.RCIRequestElement;

import java.util.Iterator;
import java.util.Vector;

/**
 * Query Descriptor.
 */
public class QueryDescriptor extends AbstractXMLElement implements RCIConstants {

    // Variables.

    /**
     * The RCI do_command elements of this query descriptor.
     */
    private Vector doCommands;

    // Methods.

    /**
     * Class constructor.
     */
    public QueryDescriptor() {
        // No parent query is given: this object is the root, and getQueryDescriptor returns
        // itself.
        super(null);
    }


    /**
     * Returns the RCI do_command elements of this query descriptor.
     *
     * @return The RCI do_command elements.
     */
    public Vector getDoCommands() {
        return doCommands;
    }

    /**
     * Sets the RCI do_command elements of this query descriptor.
     *
     * @param doCommands RCI do_command elements. null = none.
     */
    public void setDoCommands(Vector doCommands) {
        // Replaces the list as given. Entries set here are not re-parented, unlike those passed to
        // addDoCommand.
        this.doCommands = doCommands;
    }


    /**
     * Adds the do_command element to this query descriptor.
     *
     * @param doCommand The do_command element to be added.
     */
    public void addDoCommand(DoCommand doCommand) {
        // Created on first add. Until then getDoCommands returns null rather than an empty vector.
        if (doCommands == null) {
            doCommands = new Vector();
        }
        // The parent is set before adding, so a do_command taken from another query descriptor is
        // re-parented to this one.
        doCommand.setParent(this);
        doCommands.addElement(doCommand);
    }

    /**
     * Returns the query_setting descriptor of this Query Descriptor.
     *
     * @return The query_setting descriptor of this Query Descriptor.
     */
    public Descriptor getQuerySettingDescriptor() {
        Descriptor d = getDescriptor("query_setting");
        if (d != null) {
            if (d.getFormat() != null) {
                // When a format is named, a new Descriptor built from this one and the matching
                // format define is returned instead. The entry held by this object is not
                // replaced.
                d = new Descriptor(d, findFormatDefine(d.getFormat()));
            }
        }
        return d;
    }


    /**
     * Returns the set_setting descriptor of this Query Descriptor.
     *
     * @return The set_setting descriptor of this Query Descriptor.
     */
    public Descriptor getSetSettingDescriptor() {
        Descriptor d = getDescriptor("set_setting");
        if (d != null) {
            if (d.getFormat() != null) {
                d = new Descriptor(d, findFormatDefine(d.getFormat()));
            }
        }
        return d;
    }


    /**
     * Returns the query_state descriptor of this Query Descriptor.
     *
     * @return The query_state descriptor of this Query Descriptor.
     */
    public Descriptor getQueryStateDescriptor() {
        Descriptor d = getDescriptor("query_state");
        if (d != null) {
            if (d.getFormat() != null) {
                d = new Descriptor(d, findFormatDefine(d.getFormat()));
            }
        }
        return d;
    }


    /**
     * Returns the set_state descriptor of this Query Descriptor.
     *
     * @return The set_state descriptor of this Query Descriptor.
     */
    public Descriptor getSetStateDescriptor() {
        Descriptor d = getDescriptor("set_state");
        if (d != null) {
            if (d.getFormat() != null) {
                d = new Descriptor(d, findFormatDefine(d.getFormat()));
            }
        }
        return d;
    }


    /**
     * Returns the rci_request descriptor of this Query Descriptor.
     *
     * @return The rci_request descriptor of this Query Descriptor.
     */
    public Descriptor getRCIRequestDescriptor() {
        // Returned without resolving any format, unlike the four getters above.
        return getDescriptor("rci_request");
    }


    /**
     * Builds the answer to an RCI query_descriptor request.
     *
     * @param rciRequest The RCI query_descriptor request.
     *
     * @return The answer to the RCI query_descriptor request.
     */
    public String handleQueryDescriptorRequest(RCIRequestElement rciRequest) {
        if (!rciRequest.hasElements()) {
            // With no sub-elements the whole rci_request descriptor is returned, wrapped in the
            // same opening tag that toString uses.
            return new StringBuilder().append("<query_descriptor >").append(getRCIRequestDescriptor().toString()).append("</").append("query_descriptor").append(">").toString();
        }

        StringBuffer answer = new StringBuffer();
        // The success flag is ignored. A partly failed request still returns the text built so
        // far, with an error element in place of each unknown leaf reached.
        buildDescriptorRequestAnswer(rciRequest, answer);
        return answer.toString();

    }


    /**
     * @see AbstractXMLElement#getQueryDescriptor()
     */
    public QueryDescriptor getQueryDescriptor() {
        return this;
    }


    /**
     * (Recursive) Incrementally builds the descriptor for the given RCI request and appends it to the
     * given string buffer.
     *
     * @param rciRequest RCI request.
     * @param answer String buffer to hold the answer to build incrementally.
     *
     * @return <code>true</code> if everything went well; <code>false</code> if any error occurred.
     */
    private boolean buildDescriptorRequestAnswer(RCIRequestElement rciRequest, StringBuffer answer) {
        // Check if this is an end node.
        if (!rciRequest.hasElements()) {
            Descriptor d = findRequestDescriptor(rciRequest);

            if (d != null) {
                answer.append(d.toString());
                return true;
            } else {
                // Unknown leaf: error id 3 with the request name as hint. Returning false stops
                // the siblings that follow it.
                answer.append(new StringBuilder().append("<error id=\"3\"><desc>Unknown command</desc><hint>")
                                            .append(rciRequest.getName())
                                            .append("</hint></error>").toString());
                return false;
            }
        }

        // Check if the element has attributes.
        if (rciRequest.hasAttributes() && ((RCIRequestAttribute) rciRequest.getAttributes().get(0)).getValue() != null) {
            RCIRequestAttribute attr = (RCIRequestAttribute) rciRequest.getAttributes().get(0);
            answer.append(new StringBuilder().append("<").append(rciRequest.getName()).append(" ").append(attr.getName()).append("='").append(attr.getValue()).append("' >").toString());
        } else {
            answer.append(new StringBuilder().append("<").append(rciRequest.getName()).append(" >").toString());
        }

        // Explore sub-elements recursively.
        for (int i = 0; i < rciRequest.getElements().size(); i++) {
            RCIRequestElement subRequest = (RCIRequestElement) rciRequest.getElements().elementAt(i);
            if (!buildDescriptorRequestAnswer(subRequest, answer)) {
                // A failing child stops its later siblings, but this element is still closed and
                // returns true, so the parent goes on with its own siblings. For a request a
                // holding b and c where b is unknown, the output is "<a ><error
                // id="3">...<hint>b</hint></error></a>", and c is never described.
                break;
            }
        }

        // Close the element.
        answer.append(new StringBuilder().append("</").append(rciRequest.getName()).append(">").toString());

        // Always true once the element has sub-elements, whatever happened below.
        return true;
    }


    /**
     * Returns the request descriptor for the given request element.
     *
     * @param rciRequest RCI request element.
     *
     * @return The request descriptor; <code>null</code> if the request was not found.
     */
    private Descriptor findRequestDescriptor(RCIRequestElement rciRequest) {
        Descriptor d = null;

        // A leaf whose parent is named do_command, in any case, skips the general descriptors and
        // is looked up only among the do_command elements.
        boolean isChildOfDoCommand = rciRequest.getParent() != null && rciRequest.getParent().getName().equalsIgnoreCase("do_command");
        if (!isChildOfDoCommand) {
            // Search in the general descriptors.
            if (rciRequest.getAttributes() != null && rciRequest.getAttributes().size() > 0) {
                d = getDescriptor(rciRequest.getName(), (RCIRequestAttribute) rciRequest.getAttributes().get(0)) ;
            } else {
                d = getDescriptor(rciRequest.getName()) ;
            }

            if (d != null) {
                return d;
            }

            // Deep search through each top-level descriptor in stored order. The first child that
            // yields a match wins, so that order decides between same-named entries.
            for (int i = 0; i < descriptors.size(); i++) {
                Descriptor child = (Descriptor) descriptors.elementAt(i);

                // The rci_request and query_descriptor entries are skipped here. This comparison
                // is case-sensitive, unlike the name checks in extendDescriptor.
                if ((child.getElement().equals("rci_request")) || (child.getElement().equals("query_descriptor"))) {
                    continue;
                }

                if (rciRequest.getAttributes() != null && rciRequest.getAttributes().size() > 0) {
                    d = child.findDescriptor(rciRequest.getName(), (RCIRequestAttribute) rciRequest.getAttributes().get(0)) ;
                } else {
                    d = child.findDescriptor(rciRequest.getName()) ;
                }

                if (d != null) {
                    return d;
                }
            }
        }
        // Search in the do_commands.
        if (doCommands != null && doCommands.size() > 0) {
            for (Iterator iter = doCommands.iterator(); iter.hasNext();) {
                DoCommand doCommand = (DoCommand) iter.next();
                if (rciRequest.getAttributes() != null && rciRequest.getAttributes().size() > 0) {
                    d = doCommand.findDescriptor(rciRequest.getName(), (RCIRequestAttribute) rciRequest.getAttributes().get(0)) ;
                } else {
                    d = doCommand.findDescriptor(rciRequest.getName()) ;
                }

                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }


    /**
     * Merges the given query descriptor to this query descriptor.
     *
     * @param query The query descriptor to merge with this query descriptor.
     */
    public void extendDescriptor(QueryDescriptor query) {
        // Descriptors from query are merged into this one: matches are filled in place, and the
        // rest are added as the same objects. Do_commands then follow the same pattern, keyed by
        // target.
        boolean found = false;
        // DESCRIPTORS
        if (query.getDescriptors() != null) {

            for (Iterator iter = query.getDescriptors().iterator(); iter.hasNext();) {
                Descriptor queryDescriptor = (Descriptor) iter.next();
                // Reset for every incoming descriptor so that one match does not mark the rest as
                // found.
                found = false;
                boolean hasAttributeValue = false;
                // A first attribute with a value is the match key. A term with name="17" matches
                // any of our descriptors whose first attribute value is "17", ignoring case and
                // ignoring the element name.
                if (queryDescriptor.getAttributes() != null && ((Attribute) queryDescriptor.getAttributes().get(0)).getValue() != null) {//Eg: <term name="17" access="rw"/>
                    hasAttributeValue = true;
                }
                for (Iterator iterSpec = getDescriptors().iterator(); iterSpec.hasNext();) {
                    Descriptor specDescriptor = (Descriptor) iterSpec.next();
                    if (hasAttributeValue) {
                        if (specDescriptor.getAttributes() != null &&
                                ((Attribute) specDescriptor.getAttributes().get(0)).getValue() != null &&
                                ((Attribute) specDescriptor.getAttributes().get(0)).getValue().equalsIgnoreCase((
                                ((Attribute) queryDescriptor.getAttributes().get(0)).getValue()))) {
                                // Both descriptors have the same value for the first attribute.
                            found = true;
                        }
                    } else {
                        // Without such a value, descriptors match by element name, ignoring case.
                        if (queryDescriptor.getElement().equalsIgnoreCase(specDescriptor.getElement())) {// Both descriptors have the same tag
                            found = true;
                        }
                    }
                    if (found) {
                        // Only the first match is filled. Later descriptors with the same key are
                        // left untouched.
                        fillDescriptor(queryDescriptor, specDescriptor);
                        break;
                    }
                }
                if (!found) {
                    this.addDescriptor(queryDescriptor);
                }
            }
        }

        //DOCOMMANDS
        if (getDoCommands() == null && query.getDoCommands() != null) {
            for (Iterator iter = query.getDoCommands().iterator(); iter.hasNext();) {
                DoCommand queryDocommand = (DoCommand) iter.next();
                this.addDoCommand(queryDocommand);
            }
        } else {
            if (query.getDoCommands() != null) {
                for (Iterator iterQuery = query.getDoCommands().iterator(); iterQuery.hasNext();) {
                    DoCommand queryDoCommand = (DoCommand) iterQuery.next();
                    // Reset for each incoming do_command.
                    found = false;
                    for (Iterator iterSpec = getDoCommands().iterator(); iterSpec.hasNext();) {
                        DoCommand specDoCommand = (DoCommand) iterSpec.next();
                        // Do_commands match by target, ignoring case. The first match is filled.
                        if (specDoCommand.getTarget().equalsIgnoreCase(queryDoCommand.getTarget())) {
                            fillDoCommand(queryDoCommand, specDoCommand);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        this.addDoCommand(queryDoCommand);
                    }
                }
            }
        }
    }

    /**
     * Fill all empty spaces in the spec descriptor with the information from the query descriptor.
     * @param queryDescriptor descriptor to get data from
     * @param specDescriptor descriptor to copy data
     */
    private void fillDescriptor(Descriptor queryDescriptor, Descriptor specDescriptor) {
        // Merge order: attributes, conditionals, child descriptors, elements, errors, format
        // defines, values. Each part is matched by its own key, and entries missing here are added
        // from the query.
        if (queryDescriptor == null) return;//if there's a problem with descriptor query leave the spec descriptor as it is

        fillAttributes(queryDescriptor, specDescriptor);
        fillConditionals(queryDescriptor, specDescriptor);
        fillDescriptors(queryDescriptor, specDescriptor);
        fillElements(queryDescriptor, specDescriptor);
        fillErrors(queryDescriptor, specDescriptor);
        fillFormatDefines(queryDescriptor, specDescriptor);
        fillValues(queryDescriptor, specDescriptor);
    }


    /**
     * Add to the spec descriptor, all the atributes that exist in query descriptor.
     * @param queryDescriptor descriptor to get attributes from
     * @param specDescriptor descriptor to copy attributes
     */
    private void fillAttributes(AbstractXMLElement queryDescriptor, AbstractXMLElement specDescriptor) {
        Attribute queryAttribute;
        Attribute specAttribute;
        if (queryDescriptor.getAttributes() != null) {
            for (int i = 0; i < queryDescriptor.getAttributes().size(); i++) {
                queryAttribute = (Attribute) queryDescriptor.getAttributes().elementAt(i);
                // Attributes match by name.
                if (specDescriptor.getAttribute(queryAttribute.getName()) != null) {
                    specAttribute = specDescriptor.getAttribute(queryAttribute.getName());
                    fillAttribute(queryAttribute, specAttribute);
                } else {
                    specDescriptor.addAttribute(queryAttribute);
                }
            }
        }

    }


    /**
     * Add to the spec descriptor, all the conditionals that exist in query descriptor.
     * @param queryDescriptor descriptor to get conditionals from
     * @param specDescriptor descriptor to copy conditionals
     */
    private void fillConditionals(AbstractXMLElement queryDescriptor, AbstractXMLElement specDescriptor) {
        Conditional queryConditional;
        Conditional specConditional;

        if (queryDescriptor.getConditionals() != null) {
            for (int i = 0; i < queryDescriptor.getConditionals().size(); i++) {
                queryConditional = (Conditional) queryDescriptor.getConditionals().elementAt(i);
                // Conditionals match only when both name and value agree. One that differs in
                // value is added as a separate entry.
                if (specDescriptor.getConditional(queryConditional.getName(), queryConditional.getValue()) != null) {
                    specConditional = specDescriptor.getConditional(queryConditional.getName(), queryConditional.getValue());
                    fillConditional(queryConditional, specConditional);
                } else {
                    specDescriptor.addConditional(queryConditional);
                }
            }
        }
    }


    /**
     * Add all descriptors of the query descriptor to spec descriptor
     * @param queryDescriptor descriptor to get child descriptors from
     * @param specDescriptor descriptor to copy child descriptors
     */
    private void fillDescriptors(AbstractXMLElement queryDescriptor, AbstractXMLElement specDescriptor) {
        Descriptor queryChildDescriptor;
        Descriptor specChildDescriptor;
        if (queryDescriptor.getDescriptors() != null) {
            for (int i = 0; i < queryDescriptor.getDescriptors().size(); i++) {
                queryChildDescriptor = (Descriptor) queryDescriptor.getDescriptors().elementAt(i);
                // Child descriptors match by element name alone, unlike the top-level merge in
                // extendDescriptor, which keys on the first attribute value when there is one.
                if (specDescriptor.getDescriptor(queryChildDescriptor.getElement()) != null) {
                    specChildDescriptor = specDescriptor.getDescriptor(queryChildDescriptor.getElement());
                    // Recurses through fillDescriptor, so the depth follows the nesting of the
                    // incoming descriptor.
                    fillDescriptor(queryChildDescriptor, specChildDescriptor);
                } else {
                    specDescriptor.addDescriptor(queryChildDescriptor);
                }
            }
        }
    }


    /**
     * Add all the elements that exist in the sourceDescriptor to destDescriptor.
     *
     * @param sourceDescriptor descriptor to get elements from
     * @param destDescriptor descriptor to copy elements
     */
    private void fillElements(AbstractXMLElement sourceDescriptor, AbstractXMLElement destDescriptor) {
        Element queryElement;
        Element specElement;

        if (sourceDescriptor.getElements() != null) {
            for (int i = 0; i < sourceDescriptor.getElements().size(); i++) {
                queryElement = (Element) sourceDescriptor.getElements().elementAt(i);
                // Elements match by name.
                if (destDescriptor.getElement(queryElement.getName()) != null) {
                    specElement = destDescriptor.getElement(queryElement.getName());
                    fillElement(queryElement, specElement);
                } else {
                    destDescriptor.addElement(queryElement);
                }
            }
        }
    }


    /**
     * Add all the errors that exist in the sourceDescriptor to destDescriptor.
     *
     * @param sourceDescriptor descriptor to get errors from
     * @param destDescriptor descriptor to copy errors
     */
    private void fillErrors(AbstractXMLElement sourceDescriptor, AbstractXMLElement destDescriptor) {
        DescriptorError queryError;
        DescriptorError specError;

        if (sourceDescriptor.getErrors() != null) {
            for (int i = 0; i < sourceDescriptor.getErrors().size(); i++) {
                queryError = (DescriptorError) sourceDescriptor.getErrors().elementAt(i);
                // Errors match by id.
                if (destDescriptor.getError(queryError.getId()) != null) {
                    specError = destDescriptor.getError(queryError.getId());
                    fillError(queryError, specError);
                } else {
                    destDescriptor.addError(queryError);
                }
            }
        }
    }


    /**
     * Add all formatDefines in query descriptor to the spec descriptor
     *
     * @param sourceDescriptor descriptor to get formats from
     * @param destDescriptor descriptor to copy formats
     */
    private void fillFormatDefines(AbstractXMLElement sourceDescriptor, AbstractXMLElement destDescriptor) {
        FormatDefine queryFormatDefine;
        FormatDefine specFormatDefine;

        if (sourceDescriptor.getFormatDefines() != null) {
            for (int i = 0; i < sourceDescriptor.getFormatDefines().size(); i++) {
                queryFormatDefine = (FormatDefine) sourceDescriptor.getFormatDefines().elementAt(i);
                // Format defines match by name.
                if (destDescriptor.getFormatDefine(queryFormatDefine.getName()) != null) {
                    specFormatDefine = destDescriptor.getFormatDefine(queryFormatDefine.getName());
                    fillFormatDefine(queryFormatDefine, specFormatDefine);
                } else {
                    destDescriptor.addFormatDefine(queryFormatDefine);
                }
            }
        }
    }


    /**
     * Add all the values in query descriptor to spec descriptor
     *
     * @param sourceDescriptor descriptor to get values from
     * @param destDescriptor descriptor to copy values
     */
    private void fillValues(AbstractXMLElement sourceDescriptor, AbstractXMLElement destDescriptor) {
        Value queryValue;
        Value specValue;

        if (sourceDescriptor.getValues() != null) {
            for (int i = 0; i < sourceDescriptor.getValues().size(); i++) {
                queryValue = (Value) sourceDescriptor.getValues().elementAt(i);
                // Values match by their value string.
                if (destDescriptor.getValue(queryValue.getValue()) != null) {
                    specValue = destDescriptor.getValue(queryValue.getValue());
                    fillValue(queryValue, specValue);
                } else {
                    destDescriptor.addValue(queryValue);
                }
            }
        }
    }


    /**
     * Adds the value of atribute in the sourceDescriptor to the value destAttribute
     *
     * @param sourceDescriptor descriptor to get data from
     * @param destAttribute attribute to copy data
     */
    private void fillAttribute(Attribute sourceDescriptor, Attribute destAttribute) {
        if (sourceDescriptor == null) return;//if there's a problem with attribute query leave the spec to continue using it

        // Description and default value are copied even when the incoming ones are null, so they
        // replace rather than only fill gaps. The attributes and format defines of an attribute
        // are not merged.
        destAttribute.setDescription(sourceDescriptor.getDescription());
        destAttribute.setDefValue(sourceDescriptor.getDefValue());

        fillConditionals(sourceDescriptor, destAttribute);
        fillDescriptors(sourceDescriptor, destAttribute);
        fillElements(sourceDescriptor, destAttribute);
        fillErrors(sourceDescriptor, destAttribute);
        fillValues(sourceDescriptor, destAttribute);
    }


    /**
     * Adds the value of conditional in the sourceDescriptor to the value destConditional
     *
     * @param sourceDescriptor descriptor to get data from
     * @param destConditional conditional to copy data
     */
    private void fillConditional(Conditional sourceDescriptor, Conditional destConditional) {
        if (sourceDescriptor == null) return;//if there's a problem with conditional query leave the spec to continue using it

        fillAttributes(sourceDescriptor, destConditional);
        fillConditionals(sourceDescriptor, destConditional);
        fillDescriptors(sourceDescriptor, destConditional);
        fillElements(sourceDescriptor, destConditional);
        fillErrors(sourceDescriptor, destConditional);
        fillFormatDefines(sourceDescriptor, destConditional);
        fillValues(sourceDescriptor, destConditional);
    }


    /**
     * Adds the value of element in the sourceDescriptor to the value destElement
     *
     * @param sourceDescriptor descriptor to get data from
     * @param destElement element to copy data
     */
    private void fillElement(Element sourceDescriptor, Element destElement) {
        if (sourceDescriptor == null) return;//if there's a problem with element query leave the spec to continue using it

        // These five fields are overwritten unconditionally, null included. The conditionals,
        // child descriptors and format defines of an element are not merged.
        destElement.setDescription(sourceDescriptor.getDescription());
        destElement.setAccess(sourceDescriptor.getAccess());
        destElement.setDefValue(sourceDescriptor.getDefValue());
        destElement.setFormat(sourceDescriptor.getFormat());
        destElement.setUnits(sourceDescriptor.getUnits());

        fillAttributes(sourceDescriptor, destElement);
        fillElements(sourceDescriptor, destElement);
        fillErrors(sourceDescriptor, destElement);
        fillValues(sourceDescriptor, destElement);
    }


    /**
     * Adds the value of DesciptorError in the sourceDescriptor to the value destError
     *
     * @param sourceDescriptor error descriptor to get data from
     * @param destError descriptor error to copy data
     */
    private void fillError(DescriptorError sourceDescriptor, DescriptorError destError) {
        if (sourceDescriptor == null) return;//if there's a problem leave destError to continue using it

        // Only the description is merged for an error.
        destError.setDescription(sourceDescriptor.getDescription());
    }


    /**
     * Adds the value of FormatDefine in the sourceDescriptor to the value destFormatDefine
     *
     * @param sourceDescriptor descriptor to get data from
     * @param destFormatDefine formatDefine to copy data
     */
    private void fillFormatDefine(FormatDefine sourceDescriptor, FormatDefine destFormatDefine) {
        if (sourceDescriptor == null) return;//if there's a problem with formatDefine query leave destFormatDefine to continue using it

        // Same parts as fillConditional except values. Elements are merged last.
        fillAttributes(sourceDescriptor, destFormatDefine);
        fillConditionals(sourceDescriptor, destFormatDefine);
        fillDescriptors(sourceDescriptor, destFormatDefine);
        fillErrors(sourceDescriptor, destFormatDefine);
        fillFormatDefines(sourceDescriptor, destFormatDefine);
        fillElements(sourceDescriptor, destFormatDefine);
    }


    /**
     * Adds the value of Value in the sourceDescriptor to the value destValue
     *
     * @param sourceDescriptor descriptor to get data from
     * @param destValue value to copy data
     */
    private void fillValue(Value sourceDescriptor, Value destValue) {
        if (sourceDescriptor == null) return;//if there's a problem with value query leave destValue to continue using it

        // Both texts overwrite the spec value's, null included. Only child descriptors are merged
        // below.
        destValue.setDescription(sourceDescriptor.getDescription());
        destValue.setDescAvailable(sourceDescriptor.getDescAvailable());

        fillDescriptors(sourceDescriptor, destValue);
    }


    /**
     * Adds the value of doCommand in the sourceDescriptor to the value destDoCommand
     *
     * @param sourceDescriptor descriptor to get data from
     * @param destDoCommand doCommand to copy data
     */
    private void fillDoCommand(DoCommand sourceDescriptor, DoCommand destDoCommand) {
        // Only the attributes and child descriptors of a do_command are merged. The target, which
        // is the match key, is left as is.
        if (sourceDescriptor == null) return;//if there's a problem with sourceDescriptor leave destDoCommand to continue using it
        Attribute queryAttribute;
        Attribute specAttribute;
        Descriptor queryDescriptor;
        Descriptor specDescriptor;
        if (sourceDescriptor.getAttributes() != null) {
            for (int i = 0; i < sourceDescriptor.getAttributes().size(); i++) {
                queryAttribute = (Attribute) sourceDescriptor.getAttributes().elementAt(i);
                if (destDoCommand.getAttribute(queryAttribute.getName()) != null) {
                    specAttribute = destDoCommand.getAttribute(queryAttribute.getName());
                    fillAttribute(queryAttribute, specAttribute);
                } else {
                    destDoCommand.addAttribute(queryAttribute);
                }
            }
        }
        if (sourceDescriptor.getDescriptors() != null) {
            for (int i = 0; i < sourceDescriptor.getDescriptors().size(); i++) {
                queryDescriptor = (Descriptor) sourceDescriptor.getDescriptors().elementAt(i);
                if (destDoCommand.getDescriptor(queryDescriptor.getElement()) != null) {
                    specDescriptor = destDoCommand.getDescriptor(queryDescriptor.getElement());
                    fillDescriptor(queryDescriptor, specDescriptor);
                } else {
                    destDoCommand.addDescriptor(queryDescriptor);
                }

            }
        }


    }


    /**
     * @see AbstractXMLElement#toString()
     */
    public String toString() {
        // Children are written in a fixed order: attributes, elements, descriptors, format
        // defines, conditionals, errors, values, then do_commands. The opening tag matches the one
        // used for a request without sub-elements.
        String string = "<query_descriptor >";
        if ((attributes != null) && (attributes.size() > 0)) {
            for (int i = 0; i < attributes.size(); i++) {
                string += attributes.elementAt(i).toString();
            } // for
        }

        if ((elements != null) && (elements.size() > 0)) {
            for (int i = 0; i < elements.size(); i++) {
                string += elements.elementAt(i).toString();
            } // for
        }

        if ((descriptors != null) && (descriptors.size() > 0)) {
            for (int i = 0; i < descriptors.size(); i++) {
                string += descriptors.elementAt(i).toString();
            } // for
        }

        if ((formatDefines != null) && (formatDefines.size() > 0)) {
            for (int i = 0; i < formatDefines.size(); i++) {
                string += formatDefines.elementAt(i).toString();
            } // for

        }

        if ((conditionals != null) && (conditionals.size() > 0)) {
            for (int i = 0; i < conditionals.size(); i++) {
                string += conditionals.elementAt(i).toString();
            } // for
        }

        if ((errors != null) && (errors.size() > 0)) {
            for (int i = 0; i < errors.size(); i++) {
                string += errors.elementAt(i).toString();
            } // for
        }

        if ((values != null) && (values.size() > 0)) {
            for (int i = 0; i < values.size(); i++) {
                string += values.elementAt(i).toString();
            } // for
        }

        if ((doCommands != null) && (doCommands.size() > 0)) {
            for (int i = 0; i < doCommands.size(); i++) {
                string += doCommands.elementAt(i).toString();
            } // for
        }

        string += "</" + "query_descriptor" + ">";
        return string;
    }
}
