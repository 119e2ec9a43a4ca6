package app.model;

/**
 * The home screen's tabs. ChannelRepository.getChannelsByType switches on the ordinals, so the
 * order matters.
 */
public enum ChannelType {
    ALL,
    PRIMARY,
    SECONDARY,
    FAVORITES
}
