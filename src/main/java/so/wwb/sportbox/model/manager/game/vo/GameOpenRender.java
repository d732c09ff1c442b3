package so.wwb.sportbox.model.manager.game.vo;

/**
 * 游戏开关
 */
public class GameOpenRender {
}
