/*
 * Adds a name, quoting and surrogate flags and a comment to model elements. An empty name counts
 * as no name, which shapes the real, natural and id names derived from it.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.meta.BasicMetaProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 带有名字的模型节点
 */
public interface BasicNamedElement extends BasicElement {

    BasicMetaProperty<BasicNamedElement, String> PROPERTY_NAME = new BasicMetaProperty<>("name", String.class, BasicNamedElement::getName, BasicNamedElement::setName);
    BasicMetaProperty<BasicNamedElement, Boolean> PROPERTY_NAME_QUOTED = new BasicMetaProperty<>("nameQuoted", Boolean.class, BasicNamedElement::isNameQuoted, BasicNamedElement::setNameQuoted);
    BasicMetaProperty<BasicNamedElement, Boolean> PROPERTY_NAME_SURROGATE = new BasicMetaProperty<>("nameSurrogate", Boolean.class, BasicNamedElement::isNameSurrogate, BasicNamedElement::setNameSurrogate);
    BasicMetaProperty<BasicNamedElement, String> PROPERTY_COMMENT = new BasicMetaProperty<>("comment", String.class, BasicNamedElement::getComment, BasicNamedElement::setComment);
    /**
     * The outdated flag is registered here, using BasicElement's accessors.
     */
    BasicMetaProperty<BasicNamedElement, Boolean> PROPERTY_OUTDATED = new BasicMetaProperty<>("outdated", Boolean.class, BasicElement::isOutdated, BasicElement::setOutdated);

    @Override
    @NotNull
    String getName();

    void setName(@NotNull String name);

    @Nullable
    @Override
    default String getRealName() {
        String name = this.getName();
        // An empty name means the element is unnamed, reported as null.
        return name.isEmpty() ? null : name;
    }

    default void setRealName(@Nullable String name) {
        // Null is stored as ModelConstants.NO_NAME because the name itself is non-null.
        this.setName(name != null ? name : ModelConstants.NO_NAME);
    }

    @Nullable
    @Override
    default String getNaturalName() {
        // Surrogate names are hidden, so a surrogate-named element has no natural name.
        return this.isNameSurrogate() ? null : this.getRealName();
    }

    boolean isNameSurrogate();

    void setNameSurrogate(boolean nameSurrogate);

    boolean isNameQuoted();

    void setNameQuoted(boolean nameQuoted);

    @Nullable
    @Override
    String getComment();

    void setComment(@Nullable String comment);

    @NotNull
    @Override
    default String getElementId() {
        String realName = this.getRealName();
        // Without a real name the element falls back to BasicElement's default id.
        return realName != null ? realName : BasicElement.super.getElementId();
    }

    @Override
    default boolean isQuoted() {
        // Quoting maps straight to the stored nameQuoted flag.
        return this.isNameQuoted();
    }

}
