package sah.photo.video.music.cameravoicephototranslator.dictionary;

/**
 * Element type of StaticDataModel.questionList; nothing reads its content.
 */
public class QuestionDataModel {
}
